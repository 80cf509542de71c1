/*
 * Accepts Bluetooth clients while hostScope exists and e2.x_2.q holds for it. Clients beyond the
 * connection semaphore's free permits are closed; each other client goes into pendingSockets, with
 * a BluetoothSocketCloser handed to e2.x_2.r.
 */
package jp.pridanex.emulator

import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket

class BluetoothAcceptLoop(
    private val serverSocket: BluetoothServerSocket?,
) {
    suspend fun run(): Any? {
        // serverSocket must be non-null here, or the !! throws.
        val acceptSocket = serverSocket!!
        while (RemoteHost.hostScope?.let { e2.x_2.q(it) } == true) {
            val clientSocket: BluetoothSocket? = try {
                // The 1000 ms timeout makes accept return regularly so the scope condition is
                // rechecked. Any failure, a timeout included, yields null and the loop retries.
                acceptSocket.accept(1_000)
            } catch (ignored: Throwable) {
                null
            }
            if (clientSocket == null) continue

            if (!RemoteHost.connectionSemaphore.tryAcquire()) {
                clientSocket.close()
                continue
            }
            RemoteHost.pendingSockets.add(clientSocket)
            RemoteHost.hostScope?.let {
                val closer: suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { RemoteHost.INSTANCE.handleBluetoothClientSafely(clientSocket) }

                e2.x_2.r(it, null, null, closer, 3)
            }
        }
        return Unit
    }
}
