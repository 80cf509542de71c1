/*
 * Turns a finger on a touch stick into the stick's deflection. The pointer and the control are in
 * layout units (GamepadOverlayView.toLayoutPoint), so the offset from the control's centre divided
 * by its half size gives -1..1 per axis; the vector is limited to the unit circle and y points up
 * (a finger above the centre gives a positive y), as the overlay's flick and stick code expects.
 */
package jp.pridanex.emulator;

public final class StickMath {
    private StickMath() {
    }

    /** Returns the deflection as a pair of Floats (x, y). Half sizes are floored at 0.0001. */
    public static I1.h_2 stickVector(TouchControl control, TouchPointer pointer) {
        float halfWidth = Math.max(control.width / 2.0F, 0.0001F);
        float halfHeight = Math.max(control.height / 2.0F, 0.0001F);
        float x = (pointer.x - control.centerX) / halfWidth;
        float y = (control.centerY - pointer.y) / halfHeight;
        float length = (float) Math.sqrt(x * x + y * y);
        if (length > 1.0F) {
            x /= length;
            y /= length;
        }
        return new I1.h_2(Float.valueOf(x), Float.valueOf(y));
    }
}
