/*
 * Polls owner's lastActivityNanos while e2.x_2.q(scope) holds, and disconnects once more than
 * three seconds pass without activity.
 */
package jp.pridanex.emulator

class InputWatchdogLoop(private val owner: RemoteConnection) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope): Unit = with(owner) {
        while (e2.x_2.q(scope)) {
            e2.x_2.f(250)
            val now = System.nanoTime()
            if (now - lastActivityNanos <= 3_000_000_000L) {
                continue
            }
            disconnect("input watchdog timeout")
            // Returning right after disconnecting means disconnect runs at most once per
            // invocation.
            return
        }
    }
}
