/*
 * Waits for pairing approval of a device, then stores the approved profile on the session,
 * persists it, logs the bridge in and republishes controllers.
 */
package jp.pridanex.emulator

import java.util.UUID

internal suspend fun RemoteHost.runDeviceConnectTask(deviceId: UUID, session: RemoteConnection) {
    val identity = awaitPairingApproval(deviceId, session.name, session.slot) ?: return
    // Stops if another session replaced this one while waiting, or if the result is not a
    // CredentialPair.
    if (activeSessions[deviceId] !== session || identity == NoConnectionResult.INSTANCE || identity !is CredentialPair) return

    session.xuid = identity.xuid
    session.gamerTag = identity.gamerTag
    trustStore.saveProfile(deviceId, identity.xuid, identity.gamerTag)
    RemoteInputBridge.login(application, session.slot, identity.xuid)

    publishControllers()
}
