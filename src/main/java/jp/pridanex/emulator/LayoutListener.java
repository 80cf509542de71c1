/*
 * Forwards every global layout pass of the observed view tree to DialogStack.updatePosition, so
 * the owner is repositioned whenever layout changes.
 */
package jp.pridanex.emulator;

import android.view.ViewTreeObserver;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DialogStack owner;

    public LayoutListener(DialogStack dialogStack) {
        this.owner = dialogStack;
    }

    @Override
    public final void onGlobalLayout() {
        this.owner.updatePosition();
    }
}
