/*
 * Sends each outbox slot as a one-byte SlotChanged message. A slot outside 0..3 throws and ends
 * the pump.
 */
package jp.pridanex.emulator

import app.remote.tls.SessionMessageType

internal suspend fun RemoteConnection.pumpSlotChanges() {
    for (slot in outbox) {
        require(slot in 0..3)
        sendControl(SessionMessageType.SlotChanged, byteArrayOf(slot.toByte()))
    }
}
