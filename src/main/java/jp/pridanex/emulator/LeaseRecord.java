/*
 * A mutable record of a remote controller lease, keyed by the lease string. It holds the latest
 * RemoteControllerState, the profile, left and right values and the receive time. equals and
 * hashCode cover every field, so changing a field of a record kept in a hash set or as a map key
 * changes its hash.
 */
package jp.pridanex.emulator;

import app.remote.tls.RemoteControllerState;

import kotlin.jvm.internal.Intrinsics;

public final class LeaseRecord {
    public final String lease;
    public RemoteControllerState state;
    public String profile;
    public int left;
    public int right;
    public long receivedAt;

    public LeaseRecord(String lease) {
        // A new record starts with a state whose first value is -1, no profile, -1 for left and
        // right, and a receive time of 0.
        this.state = new RemoteControllerState(-1L, 0L, 0, 0, 0, 0, 0, 0, 0, false);
        this.lease = lease;
        this.profile = null;
        this.left = -1;
        this.right = -1;
        this.receivedAt = 0L;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof LeaseRecord)) {
            return false;
        }
        LeaseRecord other = (LeaseRecord) object;
        // Fields are compared in declaration order, and areEqual accepts null on either side, so
        // two null profiles are equal.
        if (!Intrinsics.areEqual(this.lease, other.lease)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.state, other.state)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.profile, other.profile)) {
            return false;
        }
        if (this.left != other.left) {
            return false;
        }
        if (this.right != other.right) {
            return false;
        }
        return this.receivedAt == other.receivedAt;
    }

    @Override
    public final int hashCode() {
        // lease is dereferenced directly, while a null profile contributes 0.
        int i = this.lease.hashCode();
        final int hashCode = this.state.hashCode();
        final String profile = this.profile;
        int n;
        if (profile == null) {
            n = 0;
        }
        else {
            n = profile.hashCode();
        }
        // Fields combine with multiplier 31, so order matters: swapping the left and right values
        // gives a different hash.
        return ((((i * 31 + hashCode) * 31 + n) * 31 + this.left) * 31 + this.right) * 31 + Long.hashCode(this.receivedAt);
    }

    @Override
    public final String toString() {
        final String lease = this.lease;
        final RemoteControllerState state = this.state;
        final String profile = this.profile;
        final int left = this.left;
        final int right = this.right;
        final long receivedAt = this.receivedAt;
        final StringBuilder sb = new StringBuilder();
        // A fresh record prints as Record(lease=..., state=..., profile=null, left=-1, right=-1,
        // receivedAt=0).
        sb.append("Record(lease=");
        sb.append(lease);
        sb.append(", state=");
        sb.append(state);
        sb.append(", profile=");
        sb.append(profile);
        sb.append(", left=");
        sb.append(left);
        sb.append(", right=");
        sb.append(right);
        sb.append(", receivedAt=");
        sb.append(receivedAt);
        sb.append(")");
        return sb.toString();
    }
}
