/*
 * Wraps IdCounters.nextId.get() and input in a FilteredCollector and collects IdCounters.pool
 * into it.
 */
package jp.pridanex.emulator

class ClockSyncCoroutine {
    suspend operator fun invoke(input: h2.h_2) {
        val pool = IdCounters.pool
        val nextId = IdCounters.nextId
        val collector = FilteredCollector(nextId.get(), input)
        pool.collect(collector)
    }
}
