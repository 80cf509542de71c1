/*
 * Forwards each inbox payload, in order, to the session as a Rumble control message.
 */
package jp.pridanex.emulator

import app.remote.tls.SessionMessageType

internal suspend fun RemoteConnection.runRumbleDataPump() {
    for (payload in inbox) {
        sendControl(SessionMessageType.Rumble, payload)
    }
}
