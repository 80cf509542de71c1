/*
 * Runs the Bluetooth client handler. Whether it returns or throws, the socket leaves the pending
 * set and one semaphore permit is released.
 */
package jp.pridanex.emulator

import android.bluetooth.BluetoothSocket

internal suspend fun RemoteHost.handleBluetoothClientSafely(socket: BluetoothSocket) {
    try {
        handleBluetoothClient(socket)
    } finally {
        pendingSockets.remove(socket)
        connectionSemaphore.release()
    }
}
