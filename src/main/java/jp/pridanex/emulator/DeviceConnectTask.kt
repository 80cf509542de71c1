/*
 * Waits for pairing approval of a device, then stores the approved profile on the session,
 * persists it, logs the bridge in and republishes controllers.
 */
package jp.pridanex.emulator

import java.util.UUID

internal suspend fun RemoteHost.runDeviceConnectTask(deviceId: UUID, session: ControllerSession) {
    val identity = awaitPairingApproval(deviceId, session.name, session.protocolVersion) ?: return
    // Stops if another session replaced this one while waiting, or if the result is not a
    // PairedProfile.
    if (activeSessions[deviceId] !== session || identity == NoConnectionResult || identity !is PairedProfile) return

    session.xuid = identity.xuid
    session.gamerTag = identity.gamerTag
    trustStore.saveProfile(deviceId, identity.xuid, identity.gamerTag)
    RemoteInputBridge.login(application, session.protocolVersion, identity.xuid)
    publishControllers()
}
