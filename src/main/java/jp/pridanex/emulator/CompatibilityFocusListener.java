/*
 * Records which of two focus areas holds focus in CompatibilityActivity. Modes 0 and 1 mark the
 * primary area, every other mode marks the secondary area, and then the activity refreshes its
 * state. A loss of focus is ignored, so the flag changes only when a view gains focus.
 */
package jp.pridanex.emulator;

import android.view.View;

public final class CompatibilityFocusListener implements View.OnFocusChangeListener {
    public final CompatibilityActivity activity;
    public final int mode;

    public CompatibilityFocusListener(final CompatibilityActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        final CompatibilityActivity acc = activity;
        switch (mode) {
        case 0:
            if (hasFocus) {
                acc.pageMenuEnabled = false; acc.refreshSidebarMenu();
            }
            break;
        case 1:
            if (hasFocus) {
                acc.pageMenuEnabled = false; acc.refreshSidebarMenu();
            }
            break;
        default:
            if (hasFocus) {
                acc.pageMenuEnabled = true; acc.refreshSidebarMenu();
            }
            break;
        }
    }
}
