/* Stands in for the obfuscated kotlinx.coroutines.flow.internal.ChannelFlowTransformLatest (what
 * transformLatest and mapLatest build): for each value of flow it runs transform, cancelling the
 * run still going for the previous value; its output goes through a channel of the given capacity
 * and overflow rule, in context. a(collector) collects it and buffer(capacity) fuses a buffer into
 * its channel, as kotlinx does. Hands on to kotlinx.coroutines' transformLatest, buffer and flowOn,
 * and is a kotlinx Flow. Written in Kotlin because a is a suspend function. */
package i2

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest

class o_2 private constructor(private val flow: Flow<Any?>) : Flow<Any?> by flow {
    @OptIn(ExperimentalCoroutinesApi::class)
    constructor(
        transform: suspend (FlowCollector<Any?>, Any?) -> Unit,
        flow: Flow<Any?>,
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow,
    ) : this(flow.transformLatest<Any?, Any?> { transform(this, it) }.buffer(capacity, onBufferOverflow).flowOn(context))

    /** buffer(capacity): the channel's capacity fused with capacity (kotlinx's rules). */
    fun buffer(capacity: Int): o_2 = o_2(flow.buffer(capacity))

    /** collect(collector). */
    suspend fun a(collector: FlowCollector<Any?>) = flow.collect(collector)
}
