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
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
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
        val mainDispatcher = Executor { Handler(Looper.getMainLooper()).post(it) }.asCoroutineDispatcher()
    }
}
