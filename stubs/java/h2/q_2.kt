/* Stands in for the obfuscated block of kotlinx.coroutines.flow's mapLatest ({ emit(transform(it)) }
 * over transformLatest): for each value it runs transform, a compiled suspend function of one
 * argument (a Function2 taking the value and the continuation), and emits the result. Written in
 * Kotlin because it is a suspend function. */
package h2

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector

class q_2(
    private val transform: V1.e_2,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        val result = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            // Compiled project code takes its continuation as the obfuscated Continuation type.
            transform.f(value, continuation as? M1.d_2 ?: object : M1.d_2 {
                override val context: CoroutineContext get() = continuation.context
                override fun resumeWith(result: Result<Any?>) = continuation.resumeWith(result)
            })
        }
        collector.emit(result)
    }
}
