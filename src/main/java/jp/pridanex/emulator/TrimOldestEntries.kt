/*
 * When counter.g() is at least 3, passes it minus 3 to s.t_2.f, so a count of 5 gives 2.
 */
package jp.pridanex.emulator

class TrimOldestEntries(
    private val dispatcher: s.t_2,
    private val counter: D.j0_2,
) {
    suspend fun run(): Any? {
        if (counter.g() >= 3) {
            s.t_2.f(dispatcher, counter.g() - 3)
        }
        return Unit
    }
}
