/*
 * Tracks one touch gesture from its starting point and time. current and currentTime start equal
 * to the origin, and the flags and velocities start false and zero.
 */
package jp.pridanex.emulator;

public final class ScrollState {
    public final TouchPoint origin;
    public final long originTime;
    public TouchPoint current;
    public long currentTime;
    public boolean moved;
    public boolean pressed;
    public boolean active;
    public boolean cancelled;
    public float velocityX;
    public float velocityY;

    public ScrollState(TouchPoint origin, long originTime) {
        this.origin = origin;
        this.originTime = originTime;
        this.current = origin;
        this.currentTime = originTime;
    }
}
