/*
 * Runs an ActionHandler for owner through an h2.A_2 built on ClockSyncCoroutine, returning that
 * call's result. As renderView's LaunchedEffect block (f), it runs in the effect's coroutine.
 */
package jp.pridanex.emulator

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class SyncRunnerLoop(
    private val owner: ClearableState,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : V1.e_2 {
    suspend operator fun invoke(): Any? {
        val payload = ActionHandler(owner)
        val collector = ClockSyncCoroutine()
        val sync = h2.A_2(collector::invoke)
        return sync.a(payload)
    }

    /** The effect block: (scope, continuation) runs invoke in the effect's coroutine. */
    @Suppress("UNCHECKED_CAST")
    override fun f(p1: Any?, p2: Any?): Any? =
        (this::invoke).startCoroutineUninterceptedOrReturn(p2 as Continuation<Any?>)
}
