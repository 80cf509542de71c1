/*
 * Overlay view built like GamepadOverlayView whose onTouchEvent always returns false, so it never
 * consumes a touch stream itself.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.MotionEvent;

public final class PassiveTouchView extends GamepadOverlayView {
    public PassiveTouchView(Context context, V1.a_2 source, TouchEventListener touchEventListener) {
        super(context, source, touchEventListener);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        W1.j_2.e(motionEvent, "event");
        return false;
    }
}
