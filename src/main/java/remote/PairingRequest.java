/*
 * A companion device waiting for the host user's approval: its client id, the name it announced,
 * a detail line (the address it connects from and the start of its certificate hash) and the
 * transport it came over. RemoteHost publishes it in pendingPairing; the pairing dialog shows it
 * and answers with RemoteHost.completePairing(id, approved).
 */
package remote;

import app.remote.tls.ChannelHandle;

import java.util.UUID;

public final class PairingRequest {
    public final UUID id;
    public final String name;
    public final String detail;
    public final ChannelHandle type;

    public PairingRequest(UUID id, String name, String detail, ChannelHandle type) {
        this.id = id;
        this.name = name;
        this.detail = detail;
        this.type = type;
    }
}
