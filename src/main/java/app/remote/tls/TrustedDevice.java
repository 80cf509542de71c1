/*
 * Records a client by UUID, display name, certificate digest bytes, last slot, and an optional
 * profile id and name. It is an immutable value object, and equals and hashCode cover all six
 * fields in declaration order.
 */
package app.remote.tls;

import internals.Intrinsics;

import hashing.HashCombiner;

import java.util.Arrays;
import java.util.UUID;

public final class TrustedDevice {

    public final UUID clientId;
    public final String displayName;
    /**
     * Stored as passed, without a copy or length check; outside writes to the array change this
     * object's hash.
     */
    public final byte[] certificateSha256;
    /**
     * No range check is made, so any int, including a negative one, is kept.
     */
    public final int lastSlot;
    public final String profileXuid;
    public final String profileName;

    public TrustedDevice(UUID clientId, String displayName, byte[] certificateSha256, int lastSlot, String profileXuid, String profileName) {
        this.clientId = clientId;
        this.displayName = displayName;
        this.certificateSha256 = certificateSha256;
        this.lastSlot = lastSlot;
        this.profileXuid = profileXuid;
        this.profileName = profileName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TrustedDevice)) {
            return false;
        } else {
            TrustedDevice device = (TrustedDevice)other;
            // Comparison stops at the first differing field; the digest array goes through the
            // same areEqual call as the other object fields.
            if (!Intrinsics.areEqual(this.clientId, device.clientId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.displayName, device.displayName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.certificateSha256, device.certificateSha256)) {
                return false;
            } else if (this.lastSlot != device.lastSlot) {
                return false;
            } else if (!Intrinsics.areEqual(this.profileXuid, device.profileXuid)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.profileName, device.profileName);
            }
        }
    }

    @Override
    public final int hashCode() {
        // clientId.hashCode is called directly, so a null clientId makes hashing throw;
        // displayName is passed to combineString with the multiplier 31.
        int hash = HashCombiner.combineString(this.clientId.hashCode() * 31, 31, this.displayName);
        hash = (Arrays.hashCode(this.certificateSha256) + hash) * 31;
        hash = HashCombiner.combineInt(this.lastSlot, hash, 31);
        String xuid = this.profileXuid;
        // Both profile fields are treated as nullable here, each adding 0 when null; the name is
        // added last with no trailing multiply.
        hash = (hash + (xuid == null ? 0 : xuid.hashCode())) * 31;
        String name = this.profileName;
        return hash + (name != null ? name.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "TrustedDevice(clientId=" + this.clientId + ", displayName=" + this.displayName + ", certificateSha256=" + Arrays.toString(this.certificateSha256) + ", lastSlot=" + this.lastSlot + ", profileXuid=" + this.profileXuid + ", profileName=" + this.profileName + ')';
    }

}
