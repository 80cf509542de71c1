/*
 * Focus listener of the picture-in-picture settings buttons (PipSettingsActivity, kind 0): the
 * focused button becomes focusView, which the sidebar's Select entry acts on, and the sidebar is
 * refreshed.
 */
package jp.pridanex.emulator;

import android.view.View;

public final class ButtonFocusListener implements View.OnFocusChangeListener {
    public final PipSettingsActivity activity;
    public final int kind;

    public ButtonFocusListener(PipSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.focusView = view;
            activity.showMenu();
        }
    }
}
