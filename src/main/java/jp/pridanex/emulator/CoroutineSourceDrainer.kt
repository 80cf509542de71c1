/*
 * Forwards run to source.f0 and returns whatever it yields.
 */
package jp.pridanex.emulator

class CoroutineSourceDrainer(private val source: e2.n_2) {
    suspend fun run(): Any? = source.f0()
}
