/*
 * Tracks one touch gesture from its starting pointer and time. last and lastTime start equal
 * to the start, and the flags and smoothed axes start false and zero.
 */
package jp.pridanex.emulator;

public final class ScrollState {
    public final TouchPointer start;
    public final long startTime;
    public TouchPointer last;
    public long lastTime;
    public boolean triggered;
    public boolean forwardArmed;
    public boolean forwardDetected;
    public boolean fired;
    public float smoothX;
    public float smoothY;

    public ScrollState(TouchPointer start, long startTime) {
        this.start = start;
        this.startTime = startTime;
        this.last = start;
        this.lastTime = startTime;
    }
}
