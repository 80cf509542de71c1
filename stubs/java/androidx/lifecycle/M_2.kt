/*
 * Stands in for the shrunk suspend block of androidx.lifecycle's repeatOnLifecycle (lifecycle
 * runtime, an AAR), for the STARTED state: on the main thread it runs block in a new coroutine
 * each time the lifecycle reaches STARTED, cancels it when the lifecycle drops below STARTED,
 * and returns once the lifecycle is destroyed. The caller checks for DESTROYED first and runs
 * this inside coroutineScope.
 */
package androidx.lifecycle

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class M_2(
    private val lifecycle: u_2,
    private val block: suspend e2.v_2.() -> Unit,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (lifecycle.c == n_2.DESTROYED) return
        withContext(mainDispatcher) {
            if (lifecycle.c == n_2.DESTROYED) return@withContext
            val host = this
            var running: Job? = null
            var observer: LifecycleEventObserver? = null
            try {
                suspendCancellableCoroutine<Unit> { done ->
                    observer = LifecycleEventObserver { _, event ->
                        when (event) {
                            Lifecycle.Event.ON_START -> running = host.launch {
                                val launched = this
                                block(object : e2.v_2, CoroutineScope by launched {})
                            }
                            Lifecycle.Event.ON_STOP -> {
                                running?.cancel()
                                running = null
                            }
                            Lifecycle.Event.ON_DESTROY -> done.resume(Unit)
                            else -> Unit
                        }
                    }
                    lifecycle.addObserver(observer!!)
                }
            } finally {
                running?.cancel()
                observer?.let { lifecycle.removeObserver(it) }
            }
        }
    }

    private companion object {
        val mainDispatcher: CoroutineDispatcher = MainDispatcher
    }

    /** The main thread as a dispatcher, like Android's Dispatchers.Main: delays are posted to the
     * main looper (so they follow its clock, also under a test's paused looper). */
    @OptIn(InternalCoroutinesApi::class)
    private object MainDispatcher : CoroutineDispatcher(), Delay {
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            Handler(Looper.getMainLooper()).post(block)
        }

        override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
            val handler = Handler(Looper.getMainLooper())
            val resume = Runnable { continuation.resume(Unit) }
            handler.postDelayed(resume, timeMillis)
            continuation.invokeOnCancellation { handler.removeCallbacks(resume) }
        }
    }
}
