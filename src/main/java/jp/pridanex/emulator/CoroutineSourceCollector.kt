/*
 * Forwards run to source.f0 and returns that result unchanged.
 */
package jp.pridanex.emulator

class CoroutineSourceCollector(private val source: e2.n_2) {
    suspend fun run(): Any? {
        return source.f0()
    }
}
