/*
 * Runs the LAN TLS client handler, then always drops the socket from the pending set and returns
 * its permit.
 */
package jp.pridanex.emulator

import javax.net.ssl.SSLSocket

internal suspend fun RemoteHost.handleLanClientSafely(socket: SSLSocket) {
    try {
        handleLanClient(socket)
    } finally {
        pendingSockets.remove(socket)
        connectionSemaphore.release()
    }
}
