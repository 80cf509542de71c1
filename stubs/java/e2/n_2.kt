/* Stands in for the obfuscated kotlinx.coroutines.Deferred: a job that yields a value; f0 is its
 * await(). Hands on to the kotlinx.coroutines Deferred that it wraps. Written in Kotlin because
 * f0 is a suspend function that Kotlin callers call. */
package e2

import kotlinx.coroutines.Deferred

class n_2(private val deferred: Deferred<Any?>) {
    /** await(): waits for the value, or throws what the job failed with. */
    suspend fun f0(): Any? = deferred.await()
}
