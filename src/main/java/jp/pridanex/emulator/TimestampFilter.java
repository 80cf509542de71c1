/*
 * Picks the pending presses of the gamepad overlay that have expired at now.
 */
package jp.pridanex.emulator;

public final class TimestampFilter implements V1.c_2 {
    public final long now;

    public TimestampFilter(long now) {
        this.now = now;
    }

    @Override
    public final Object g(Object item) {
        return ((PendingPress) item).expiresAt <= now;
    }
}
