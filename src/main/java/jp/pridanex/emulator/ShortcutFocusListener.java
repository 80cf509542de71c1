/*
 * Window focus listener for ControllerShortcutsActivity. When the window loses focus it stops any
 * active shortcut capture and resets the hint text; gaining focus does nothing.
 */
package jp.pridanex.emulator;

import android.view.ViewTreeObserver;
import android.widget.TextView;

public final class ShortcutFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final ControllerShortcutsActivity activity;
    public final TextView hintView;

    public ShortcutFocusListener(ControllerShortcutsActivity controllerShortcutsActivity, TextView textView) {
        this.activity = controllerShortcutsActivity;
        this.hintView = textView;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        ControllerShortcutsActivity controllerShortcutsActivity = this.activity;
        if (!hasFocus) {
            // Losing focus stops a running capture
            if (controllerShortcutsActivity.browseState != null) {
                controllerShortcutsActivity.resetSelection();
                this.hintView.setText(2131558521);
                return;
            }
            return;
        }
    }
}
