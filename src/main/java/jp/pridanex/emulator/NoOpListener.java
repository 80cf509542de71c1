/*
 * TouchEventListener whose callbacks all do nothing, shared through the single INSTANCE wherever a
 * listener is required but touches are ignored.
 */
package jp.pridanex.emulator;

import android.view.MotionEvent;

public final class NoOpListener implements TouchEventListener {
    public NoOpListener() {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }

    @Override
    public void onDown() {
    }

    @Override
    public void onSelect(TouchResolvedState state) {
    }

    public static final NoOpListener INSTANCE = new NoOpListener();
}
