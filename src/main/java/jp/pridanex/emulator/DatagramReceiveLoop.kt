/*
 * Reads datagrams from udpSocket while hostScope holds and matches each to the first active
 * session whose parser yields an AcceptedState for it. That event's state goes to RemoteHost.updateInput.
 * Receive timeouts are also used to close sessions that have been silent for over three seconds.
 */
package jp.pridanex.emulator

import java.net.DatagramPacket
import java.net.SocketTimeoutException

class DatagramReceiveLoop(private val owner: RemoteHost) {
    suspend fun run(): Any? {
        // With no UDP socket there is nothing to read, so run returns immediately.
        val activeUdpSocket = RemoteHost.udpSocket ?: return Unit

        val buffer = ByteArray(88)
        while (RemoteHost.hostScope?.let { e2.x_2.q(it) } == true) {
            val packet = DatagramPacket(buffer, 88)
            try {
                activeUdpSocket.receive(packet)
            } catch (ignored: SocketTimeoutException) {
                // No datagram in time: drop sessions that have gone silent.
                val now = System.nanoTime()
                // filter copies the stale sessions into a separate list first, so close iterates
                // that list rather than the live map view.
                RemoteHost.activeSessions.values
                    .filter { now - it.lastActivityNanos > 3_000_000_000L }
                    .forEach { it.close() }
                continue
            } catch (_: Exception) {
                break
            }

            if (packet.length != 88) continue

            // The copy holds exactly packet.length bytes and stays unchanged when the shared
            // buffer is reused on the next receive.
            val preview = packet.data.copyOfRange(packet.offset, packet.offset + packet.length)
            // Only the sessions whose TLS peer sent the datagram may take it.
            val (connection, state) = RemoteHost.activeSessions.values.filter { it.address == packet.address }.firstNotNullOfOrNull { connection ->
                when (val event = app.remote.tls.RemoteWire.decodeDatagram(connection.endpoint, preview, connection.parser)) {
                    is app.remote.tls.AcceptedState -> connection to event.state

                    else -> null
                }
            } ?: continue

            RemoteHost.updateInput(connection, state)
        }
        return Unit
    }
}
