/*
 * Focus listener of the rumble test's buttons (RumbleTestActivity): the target button (kind 0)
 * and the LOW/HIGH/BOTH buttons (kind 1) become, while focused, the button that the controller's
 * A (pressDefaultButton) presses.
 */
package jp.pridanex.emulator;

import android.view.View;

public final class RumbleFocusListener implements View.OnFocusChangeListener {
    public final RumbleTestActivity activity;
    public final int kind;

    public RumbleFocusListener(RumbleTestActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.defaultButton = view;
        }
    }
}
