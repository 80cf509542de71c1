/*
 * Holds one attached remote client: its id, shown name, channel handle, assigned slot, and an
 * optional profile with a signed-in flag. Instances are immutable value objects, and equals and
 * hashCode walk the same six fields in declaration order so that equal devices hash alike.
 */
package app.remote.tls;

import internals.Intrinsics;

import hashing.HashCombiner;

import java.util.UUID;

public final class RemoteConnectedDevice {
    public final UUID clientId;
    public final String displayName;
    public final ChannelHandle transport;

    public final int slot;

    public final String gamerProfile;
    public final boolean signedIn;

    public RemoteConnectedDevice(UUID clientId, String displayName, ChannelHandle transport, int slot, String gamerProfile, boolean signedIn) {
        // Only transport is rejected when null; clientId, displayName and gamerProfile may arrive
        // null, though hashCode later needs clientId.
        Intrinsics.checkNotNullParameter(transport, "transport");
        this.clientId = clientId;
        this.displayName = displayName;
        this.transport = transport;
        this.slot = slot;
        this.gamerProfile = gamerProfile;
        this.signedIn = signedIn;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RemoteConnectedDevice)) {
            return false;
        } else {
            RemoteConnectedDevice device = (RemoteConnectedDevice)other;
            if (!Intrinsics.areEqual(this.clientId, device.clientId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.displayName, device.displayName)) {
                return false;
            } else if (this.transport != device.transport) {
                return false;
            } else if (this.slot != device.slot) {
                return false;
            } else if (!Intrinsics.areEqual(this.gamerProfile, device.gamerProfile)) {
                return false;
            } else {
                return this.signedIn == device.signedIn;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields into the running hash with multiplier 31 in declaration order;
        // clientId.hashCode is called directly and throws NullPointerException when clientId is
        // null.
        int hash = HashCombiner.combineString(this.clientId.hashCode() * 31, 31, this.displayName);
        hash = (this.transport.hashCode() + hash) * 31;
        hash = HashCombiner.combineInt(this.slot, hash, 31);
        String profile = this.gamerProfile;
        // A null gamerProfile contributes 0 before the next multiply by 31.
        hash = (hash + (profile == null ? 0 : profile.hashCode())) * 31;
        return Boolean.hashCode(this.signedIn) + hash;
    }

    @Override
    public final String toString() {
        return "RemoteConnectedDevice(clientId=" + this.clientId + ", displayName=" + this.displayName + ", transport=" + this.transport + ", slot=" + this.slot + ", gamerProfile=" + this.gamerProfile + ", signedIn=" + this.signedIn + ')';
    }

}
