/*
 * Value holding a remote profile's xuid, gamertag and signed slot; two profiles are equal only
 * when all three match, and the hash is built from all three.
 */
package jp.pridanex.emulator;

public final class RemoteProfile {
    public final String xuid;
    public final String gamertag;
    public final int signedSlot;

    /**
     * signedSlot comes first here but last in the fields, equals and toString, so call sites must
     * pass it first.
     */
    public RemoteProfile(int signedSlot, String xuid, String gamertag) {
        W1.j_2.e(xuid, "xuid");
        W1.j_2.e(gamertag, "gamertag");
        this.xuid = xuid;
        this.gamertag = gamertag;
        this.signedSlot = signedSlot;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteProfile)) {
            return false;
        }
        RemoteProfile remoteProfile = (RemoteProfile) obj;
        if (!W1.j_2.a(this.xuid, remoteProfile.xuid) || !W1.j_2.a(this.gamertag, remoteProfile.gamertag) || this.signedSlot != remoteProfile.signedSlot) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return Integer.hashCode(this.signedSlot) + u2.b_2.b(this.xuid.hashCode() * 31, 31, this.gamertag);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("RemoteProfile(xuid=");
        sb.append(this.xuid);
        sb.append(", gamertag=");
        sb.append(this.gamertag);
        sb.append(", signedSlot=");
        return D.s_2.o(sb, this.signedSlot, ')');
    }
}
