/* Stands in for the obfuscated kotlinx.coroutines.flow.SafeFlow (the flow { } builder): a cold flow
 * whose block runs anew for each collector; a(collector) collects it. It is a kotlinx.coroutines
 * Flow, so kotlinx operators can collect it with their own collectors. Written in Kotlin because
 * its callers are Kotlin suspend functions. */
package h2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class A_2(private val block: suspend (h_2) -> Unit) : Flow<Any?> {
    /** collect(collector): runs the block, which emits into the collector. */
    suspend fun a(collector: h_2) {
        block(collector)
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        if (collector is h_2) {
            a(collector)
            return
        }
        a(object : h_2 {
            @Suppress("UNCHECKED_CAST")
            override fun h(value: Any?, continuation: M1.d_2): Any? {
                val emit: suspend () -> Unit = { collector.emit(value) }
                return emit.startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
            }
        })
    }
}
