/*
 * Defines the callback contract for touch input: raw events, a press and a resolved selection.
 */
package jp.pridanex.emulator;

import android.view.MotionEvent;

public interface TouchEventListener {
    void onTouchEvent(MotionEvent event);
    void onDown();
    void onSelect(TouchResolvedState resolved);
}
