/*
 * The state that the touch gamepad overlay (GamepadOverlayView.emitFrame) builds each controller
 * frame from, and the static helpers that turn a control's press into frame values.
 * heldGestures keeps one gesture track (ScrollState) per held pointer id, pendingTaps the presses
 * that outlive their finger (PendingPress), recentReleases the last release (TapEvent) of each
 * control id for double-tap pairing, and needsFrame asks the overlay for another frame in 16 ms.
 * accumulate adds one action to the frame: a button bit, a full trigger, or the menu request of
 * "pause"; a control whose action is "none" acts by its kind and button mask. suppressesPress
 * names the controls that add no press of their own (pause controls, whose menu request comes
 * from the overlay's tap-then-tap). toAxis turns -1..1 into a signed 16-bit stick axis.
 */
package SqlTextBuilder;

import jp.pridanex.emulator.ButtonKind;
import jp.pridanex.emulator.GamepadOverlayView;
import jp.pridanex.emulator.TouchControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class FrameBuilder {
    public final LinkedHashMap heldGestures;
    public final ArrayList pendingTaps = new ArrayList();
    public final HashMap recentReleases = new HashMap();
    public boolean needsFrame;

    /** expectedPointers sizes the held-gesture map; needsFrame is the first frame request. */
    public FrameBuilder(int expectedPointers, boolean needsFrame) {
        this.heldGestures = new LinkedHashMap(expectedPointers);
        this.needsFrame = needsFrame;
    }

    /** Forgets every track, pending press and release, and stops asking for frames. */
    public void clear() {
        heldGestures.clear();
        pendingTaps.clear();
        recentReleases.clear();
        needsFrame = false;
    }

    /**
     * Adds action to the frame: a button name ORs its bit into buttons (1 up, 2 down, 4 left,
     * 8 right, 16 start, 32 back, 64 ls, 128 rs, 256 lb, 512 rb, 4096 a, 8192 b, 16384 x,
     * 32768 y), "lt" and "rt" press their trigger fully (255), and "pause" sets menu. "move",
     * "look" and "none" add nothing, except that "none" on a control falls back to the control's
     * kind: a button adds its buttonMask, a trigger kind its trigger, pause sets menu. guide is
     * left as it is: no action of the layout format names the guide button.
     */
    public static void accumulate(W1.r_2 buttons, W1.r_2 leftTrigger, W1.r_2 rightTrigger,
            W1.p_2 guide, W1.p_2 menu, String action, TouchControl control) {
        int mask = 0;
        switch (action) {
            case "dpad_up" -> mask = 1;
            case "dpad_down" -> mask = 2;
            case "dpad_left" -> mask = 4;
            case "dpad_right" -> mask = 8;
            case "start" -> mask = 16;
            case "back" -> mask = 32;
            case "ls" -> mask = 64;
            case "rs" -> mask = 128;
            case "lb" -> mask = 256;
            case "rb" -> mask = 512;
            case "a" -> mask = 4096;
            case "b" -> mask = 8192;
            case "x" -> mask = 16384;
            case "y" -> mask = 32768;
            case "lt" -> leftTrigger.d = 255;
            case "rt" -> rightTrigger.d = 255;
            case "pause" -> menu.d = true;
            case "none" -> {
                if (control != null) {
                    ButtonKind kind = control.kind;
                    if (kind == ButtonKind.Button) {
                        mask = control.buttonMask;
                    } else if (kind == ButtonKind.LeftTrigger) {
                        leftTrigger.d = 255;
                    } else if (kind == ButtonKind.RightTrigger) {
                        rightTrigger.d = 255;
                    } else if (kind == ButtonKind.Pause) {
                        menu.d = true;
                    }
                }
            }
            default -> {
            }
        }
        buttons.d |= mask;
    }

    /** True for controls that add no press of their own: the pause controls. */
    public static boolean suppressesPress(TouchControl control) {
        return GamepadOverlayView.isPauseControl(control);
    }

    /** -1..1 (clamped) to -32767..32767, rounded; DriverStore divides by 32767 again. */
    public static int toAxis(float value) {
        float clamped = Math.max(-1.0F, Math.min(1.0F, value));
        return Math.round(clamped * 32767.0F);
    }
}
