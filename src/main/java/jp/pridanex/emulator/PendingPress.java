/*
 * A press of a touch control that outlives the finger (for example a tap gesture): its control
 * stays pressed in the overlay's frames until expiresAt (uptime milliseconds).
 */
package jp.pridanex.emulator;

public final class PendingPress {
    public final TouchControl control;
    public final long expiresAt;

    public PendingPress(TouchControl control, long expiresAt) {
        this.control = control;
        this.expiresAt = expiresAt;
    }
}
