/*
 * Runs an ActionHandler for owner through an h2.A_2 built on ClockSyncCoroutine, returning that
 * call's result.
 */
package jp.pridanex.emulator

class SyncRunnerLoop(private val owner: ClearableState) {
    suspend operator fun invoke(): Any? {
        val payload = ActionHandler(owner)
        val collector = ClockSyncCoroutine()
        val sync = h2.A_2(collector)
        return sync.a(payload)
    }
}
