/*
 * Wraps IdCounters.pool.get() and input in a FilteredCollector and passes it to
 * IdCounters.nextId.j.
 */
package jp.pridanex.emulator

class ClockSyncCoroutine {
    suspend operator fun invoke(input: h2.h_2) {
        val pool = IdCounters.pool
        val nextId = IdCounters.nextId
        val collector = FilteredCollector(pool.get(), input)
        nextId.j(collector)
    }
}
