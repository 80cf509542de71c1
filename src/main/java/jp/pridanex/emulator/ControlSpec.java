/*
 * Tap-then-tap state of the gamepad overlay's pause control: the control under the current down
 * (downId) and where it went down, the control armed by a first tap (armedId), whether the current
 * down is the second tap, and the touch slop beyond which a move stops counting as a tap.
 */
package jp.pridanex.emulator;

public final class ControlSpec {
    public final float touchSlop;
    public String downId;
    public String armedId;
    public float downX;
    public float downY;
    public boolean secondTap;

    public ControlSpec(float touchSlop) {
        this.touchSlop = touchSlop;
    }
}
