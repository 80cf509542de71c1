/*
 * Asks the settings list to lay out again whenever the observed view's height changes.
 */
package jp.pridanex.emulator;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final SettingsNavigator owner;
    public LayoutChangeListener(SettingsNavigator owner) {
        this.owner = owner;
    }
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        SettingsNavigator owner = this.owner;
        // Only a change in height counts. A move or a width change alone does nothing, and nothing
        // happens while settingsList is null.
        if (bottom - top != oldBottom - oldTop) {
            if (owner.settingsList != null) {
                owner.settingsList.requestLayout();
                return;
            }
            return;
        }
    }
}
