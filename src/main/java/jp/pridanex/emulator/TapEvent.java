/*
 * Holds one tap as an immutable value: a time in milliseconds, x and y coordinates, and a
 * direction flag, compared field by field.
 */
package jp.pridanex.emulator;

import helpers.StringUtils;

public final class TapEvent {
    public final long timeMs;
    public final float x;
    public final float y;
    public final boolean forward;

    public TapEvent(long timeMs, float x, float y, boolean forward) {
        this.timeMs = timeMs;
        this.x = x;
        this.y = y;
        this.forward = forward;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TapEvent)) {
            return false;
        }
        TapEvent tapEvent = (TapEvent) other;
        // Float.compare, not ==, so NaN coordinates compare equal to themselves and 0.0 and -0.0
        // count as different.
        return this.timeMs == tapEvent.timeMs && Float.compare(this.x, tapEvent.x) == 0 && Float.compare(this.y, tapEvent.y) == 0 && this.forward == tapEvent.forward;
    }

    @Override
    public final int hashCode() {
        int hash = StringUtils.hashCombine(StringUtils.hashCombine(Long.hashCode(this.timeMs) * 31, this.x, 31), this.y, 31);
        return Boolean.hashCode(this.forward) + hash;
    }

    @Override
    public final String toString() {
        return "Tap(time=" + this.timeMs + ", x=" + this.x + ", y=" + this.y + ", forward=" + this.forward + ")";
    }
}
