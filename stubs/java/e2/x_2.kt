/* Stands in for the obfuscated kotlinx.coroutines builders class (BuildersKt, CoroutineScopeKt,
 * DelayKt): q = isActive of a scope, r = launch in a scope, f = delay, e = coroutineScope. Hands on
 * to kotlinx.coroutines. Written in Kotlin because its callers are Kotlin suspend functions. */
package e2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object x_2 {
    /** The scope's job is still active (not completed or cancelled). */
    @JvmStatic
    fun q(scope: CoroutineScope): Boolean = scope.isActive

    /** launch$default(scope, context, start, block, mask): a null context or start means the
     * default (EmptyCoroutineContext, CoroutineStart.DEFAULT). */
    @JvmStatic
    fun r(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: suspend CoroutineScope.() -> Unit,
        @Suppress("UNUSED_PARAMETER") defaultMask: Int,
    ): Job = scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)

    /** delay(timeMillis). */
    @JvmStatic
    suspend fun f(timeMillis: Long) = delay(timeMillis)

    /** coroutineScope(block): runs block in a child scope and waits for all its children. */
    @JvmStatic
    suspend fun <R> e(block: suspend CoroutineScope.() -> R): R = coroutineScope(block)
}
