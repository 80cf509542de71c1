/* Stands in for the obfuscated kotlinx.coroutines.flow.SafeFlow (the flow { } builder): a cold flow
 * whose block runs anew for each collector; a(collector) collects it. Written in Kotlin because its
 * callers are Kotlin suspend functions. */
package h2

class A_2(private val block: suspend (h_2) -> Unit) {
    /** collect(collector): runs the block, which emits into the collector. */
    suspend fun a(collector: h_2) {
        block(collector)
    }
}
