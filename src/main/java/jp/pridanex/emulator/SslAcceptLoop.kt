/*
 * Accepts TLS clients while hostScope exists and e2.x_2.q holds for it. Clients that find no free
 * connection-semaphore permit are closed at once; the others are added to pendingSockets, with an
 * SslSocketCloser handed to e2.x_2.r.
 */
package jp.pridanex.emulator

import java.net.SocketTimeoutException
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket

class SslAcceptLoop(
    private val owner: RemoteHost,
    private val sslServerSocket: SSLServerSocket,
) {
    suspend fun run(): Any? {
        while (RemoteHost.hostScope?.let { e2.x_2.q(it) } == true) {
            val clientSocket: SSLSocket = try {
                sslServerSocket.accept() as SSLSocket
            } catch (_: SocketTimeoutException) {
                // A timeout only restarts the loop so the scope check runs again, while any other
                // exception ends the loop.
                continue
            } catch (_: Exception) {
                break
            }
            if (!RemoteHost.connectionSemaphore.tryAcquire()) {
                clientSocket.close()
                continue
            }
            RemoteHost.pendingSockets.add(clientSocket)
            RemoteHost.hostScope?.let {
                val closer: suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { owner.handleLanClientSafely(clientSocket) }

                e2.x_2.r(it, null, null, closer, 3)
            }
        }
        return Unit
    }
}
