/*
 * Holds live touch state for one control: its current pointer, a visual offset, and two flags that
 * start false.
 */
package jp.pridanex.emulator;

public final class TouchState {
    public final TouchControl control;
    public TouchPointer pointer;
    public float stickX;
    public float stickY;
    public boolean touched = false;
    public boolean pressed = false;

    public TouchState(TouchControl touchControl) {
        this.control = touchControl;
    }
}
