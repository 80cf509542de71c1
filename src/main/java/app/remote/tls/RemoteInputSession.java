/*
 * Holds the material for one remote input session: session and client UUIDs, a key and a nonce
 * prefix. The constructor enforces sizes, so every instance it returns has a 32-byte key and a
 * 4-byte prefix.
 */
package app.remote.tls;

import internals.Intrinsics;

import java.util.Arrays;
import java.util.UUID;

public final class RemoteInputSession {

    public final UUID sessionId;
    public final UUID clientId;
    public final byte[] key;
    public final byte[] noncePrefix;

    public RemoteInputSession(UUID sessionId, UUID clientId, byte[] key, byte[] noncePrefix) {
        this.sessionId = sessionId;
        this.clientId = clientId;
        this.key = key;
        this.noncePrefix = noncePrefix;
        // Fields are assigned before these checks, but a throw means the object never reaches the
        // caller. A 16-byte key fails with the 256-bit message, and a null key or prefix throws
        // NullPointerException on length.
        if (key.length != 32) {
            throw new IllegalArgumentException("Remote input keys must be 256 bits.");
        } else if (noncePrefix.length != 4) {
            throw new IllegalArgumentException("Remote input nonce prefixes must be 32 bits.");
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RemoteInputSession)) {
            return false;
        } else {
            RemoteInputSession session = (RemoteInputSession)other;
            if (!Intrinsics.areEqual(this.sessionId, session.sessionId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.clientId, session.clientId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.key, session.key)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.noncePrefix, session.noncePrefix);
            }
        }
    }

    @Override
    public final int hashCode() {
        // sessionId and clientId are dereferenced directly, so both must be non-null to hash.
        int hash = this.sessionId.hashCode() * 31;
        hash = (this.clientId.hashCode() + hash) * 31;
        hash = (Arrays.hashCode(this.key) + hash) * 31;
        return Arrays.hashCode(this.noncePrefix) + hash;
    }

    @Override
    public final String toString() {
        // Prints the key bytes in full as a signed decimal list.
        return "RemoteInputSession(sessionId=" + this.sessionId + ", clientId=" + this.clientId + ", key=" + Arrays.toString(this.key) + ", noncePrefix=" + Arrays.toString(this.noncePrefix) + ')';
    }

}
