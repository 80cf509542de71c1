/*
 * Snapshots one controller input reading: a sequence number, a nanosecond timestamp, a buttons
 * value, two triggers, four stick axes and a host-menu flag. The constructor copies all ten values
 * without range checks, and equals, hashCode and toString each visit them in the same declared
 * order.
 */
package app.remote.tls;

import runtime.StringUtils;

import hashing.HashCombiner;

public final class RemoteControllerState {
    /**
     * sequence and timestampNanos take part in equality, so two readings with identical controls
     * but a different sequence or timestamp are unequal.
     */
    public final long sequence;
    public final long timestampNanos;

    /**
     * These ints are stored exactly as given; nothing here limits their ranges or ties the axes to
     * each other.
     */
    public final int buttons;

    public final int leftTrigger;

    public final int rightTrigger;

    public final int thumbLX;

    public final int thumbLY;

    public final int thumbRX;

    public final int thumbRY;

    /**
     * Kept separate from buttons, but compared and hashed like every other field.
     */
    public final boolean hostMenuRequested;

    public RemoteControllerState(long sequence, long timestampNanos, int buttons, int leftTrigger, int rightTrigger, int thumbLX, int thumbLY, int thumbRX, int thumbRY, boolean hostMenuRequested) {
        this.sequence = sequence;
        this.timestampNanos = timestampNanos;
        this.buttons = buttons;
        this.leftTrigger = leftTrigger;
        this.rightTrigger = rightTrigger;
        this.thumbLX = thumbLX;
        this.thumbLY = thumbLY;
        this.thumbRX = thumbRX;
        this.thumbRY = thumbRY;
        this.hostMenuRequested = hostMenuRequested;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RemoteControllerState)) {
            return false;
        } else {
            RemoteControllerState state = (RemoteControllerState)other;
            // Checks stop at the first differing field in declaration order; any mismatch, even in
            // the sequence alone, returns false.
            if (this.sequence != state.sequence) {
                return false;
            } else if (this.timestampNanos != state.timestampNanos) {
                return false;
            } else if (this.buttons != state.buttons) {
                return false;
            } else if (this.leftTrigger != state.leftTrigger) {
                return false;
            } else if (this.rightTrigger != state.rightTrigger) {
                return false;
            } else if (this.thumbLX != state.thumbLX) {
                return false;
            } else if (this.thumbLY != state.thumbLY) {
                return false;
            } else if (this.thumbRX != state.thumbRX) {
                return false;
            } else if (this.thumbRY != state.thumbRY) {
                return false;
            } else {
                return this.hostMenuRequested == state.hostMenuRequested;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Starts from Long.hashCode of sequence, then passes the running hash with multiplier 31
        // through the combiners one field at a time; the boolean is added last with no final
        // multiply.
        int hash = Long.hashCode(this.sequence);
        hash = StringUtils.combineLong(this.timestampNanos, hash * 31, 31);
        hash = HashCombiner.combineInt(this.buttons, hash, 31);
        hash = HashCombiner.combineInt(this.leftTrigger, hash, 31);
        hash = HashCombiner.combineInt(this.rightTrigger, hash, 31);
        hash = HashCombiner.combineInt(this.thumbLX, hash, 31);
        hash = HashCombiner.combineInt(this.thumbLY, hash, 31);
        hash = HashCombiner.combineInt(this.thumbRX, hash, 31);
        hash = HashCombiner.combineInt(this.thumbRY, hash, 31);
        return Boolean.hashCode(this.hostMenuRequested) + hash;
    }

    @Override
    public final String toString() {
        return "RemoteControllerState(sequence=" + this.sequence + ", timestampNanos=" + this.timestampNanos + ", buttons=" + this.buttons + ", leftTrigger=" + this.leftTrigger + ", rightTrigger=" + this.rightTrigger + ", thumbLX=" + this.thumbLX + ", thumbLY=" + this.thumbLY + ", thumbRX=" + this.thumbRX + ", thumbRY=" + this.thumbRY + ", hostMenuRequested=" + this.hostMenuRequested + ')';
    }
}
