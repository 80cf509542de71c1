/*
 * Clamps counter.g() into items' index range, so with five items 7 becomes 4, and passes it to
 * s.t_2.f.
 */
package jp.pridanex.emulator

class ListIndexDispatcher(
    private val items: List<*>,
    private val dispatcher: s.t_2,
    private val counter: D.j0_2,
) {
    suspend fun run(): Any? {
        // For an empty list the range is 0..-1, which coerceIn rejects by throwing.
        if (items.isNotEmpty()) {
            val index = counter.g().coerceIn(0..items.size - 1)
            s.t_2.f(dispatcher, index)
        }
        return Unit
    }
}
