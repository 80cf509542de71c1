/*
 * Holds live touch state for one control: its current pointer, a visual offset, and two flags that
 * start false.
 */
package jp.pridanex.emulator;

public final class TouchState {
    public final TouchControl control;
    public TouchPointer touchPointer;
    public float visualOffsetX;
    public float visualOffsetY;
    public boolean button = false;
    public boolean outward = false;

    public TouchState(TouchControl touchControl) {
        this.control = touchControl;
    }
}
