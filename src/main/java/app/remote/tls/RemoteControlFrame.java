/*
 * Carries one session message, made of a type, a sequence number, raw payload bytes and integer
 * flags, as an immutable value with field-by-field equality and hashing.
 */
package app.remote.tls;

import runtime.StringUtils;

import internals.Intrinsics;

import java.util.Arrays;

public final class RemoteControlFrame {
    public final SessionMessageType type;
    public final long sequence;
    public final byte[] payload;
    public final int flags;

    public RemoteControlFrame(SessionMessageType type, long sequence, byte[] payload, int flags) {
        // Only payload is null-checked; the array is kept as passed, not copied, so later writes
        // by the caller show through this frame.
        Intrinsics.checkNotNullParameter(payload, "payload");
        this.type = type;
        this.sequence = sequence;
        this.payload = payload;
        this.flags = flags;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RemoteControlFrame)) {
            return false;
        } else {
            RemoteControlFrame frame = (RemoteControlFrame)other;
            if (this.type != frame.type) {
                return false;
            } else if (this.sequence != frame.sequence) {
                return false;
            } else if (!Intrinsics.areEqual(this.payload, frame.payload)) {
                return false;
            } else {
                return this.flags == frame.flags;
            }
        }
    }

    @Override
    public final int hashCode() {
        // type.hashCode is called directly, so hashing a frame whose type is null throws
        // NullPointerException; the payload adds its content hash via Arrays.hashCode.
        int hash = this.type.hashCode() * 31;
        hash = StringUtils.combineLong(this.sequence, hash, 31);
        hash = (Arrays.hashCode(this.payload) + hash) * 31;
        return Integer.hashCode(this.flags) + hash;
    }

    @Override
    public final String toString() {
        // Payload bytes print as a signed decimal list, for example [1, -2] for bytes 0x01 and
        // 0xFE.
        return "RemoteControlFrame(type=" + this.type + ", sequence=" + this.sequence + ", payload=" + Arrays.toString(this.payload) + ", flags=" + this.flags + ')';
    }

}
