/*
 * Focus listener shared by several views, where kind picks the reaction: 0 redraws a
 * FocusableButton's background, 1 invalidates a PinIndicatorView, and any other kind asks a
 * BladeView target for a focus-dependent background for the view that changed. The target must
 * be the class its kind expects, or the cast throws.
 */
package app.animation;

import android.view.View;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final View target;

    public FocusChangeHandler(View v, int kind) {
        this.kind = kind;
        this.target = v;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        switch (kind) {
            case 0:
                ((FocusableButton) target).refreshBackground();
                break;
            case 1:
                ((PinIndicatorView) target).invalidate();
                break;
            default:
                view.setBackground(((BladeView) target).createBackground(focused));
                break;
        }
    }
}
