/*
 * Routes key events reaching a dialog through a fixed order of handlers and stops at the first
 * that consumes the event: the emulator screen's shortcut keys, the wrapped next listener, TV
 * overlay shoulder buttons, the Start key on a screen with a logout button, and finally controller
 * and keyboard keys mapped onto the dialog's own buttons.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

public final class KeyDispatchListener implements DialogInterface.OnKeyListener {

    public final AlertDialog dialog;
    public final DialogInterface.OnKeyListener next;

    public KeyDispatchListener(AlertDialog dialog, DialogInterface.OnKeyListener next) {
        this.dialog = dialog;
        this.next = next;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        final AlertDialog owner = this.dialog;
        final Activity activity = DialogStack.findActivity(owner.getContext());
        if (activity instanceof EmptyMarker) {
            // Every event is recorded on the emulator screen before its shortcut check, even when
            // a later handler consumes it.
            final EmulatorActivity emulator = (EmulatorActivity)(EmptyMarker) activity;
            emulator.recordInputEvent(event);
            if (emulator.handleShortcutKey(event)) {
                return true;
            }
        }

        final DialogInterface.OnKeyListener next = this.next;
        if (next != null && next.onKey(dialog, keyCode, event)) {
            return true;
        }

        if (activity != null) {
            final boolean controllerKey;
            HintState overlay;
            if (TvDisplayController.isTvMode(activity)) {
                // L1 or R1 is consumed only when a shown TV overlay is found; on key-up, a false
                // result from handleBack consumes it without the overlay, otherwise the overlay
                // decides.
                controllerKey = (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1
                        || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1)
                    && (overlay = TvDisplayController.findTvView(activity.getWindow().getDecorView())) != null
                    && overlay.isShown()
                    && (event.getAction() == KeyEvent.ACTION_UP
                            && !DialogStack.handleBack(activity)
                            || overlay.handleKeyEvent(event));
            } else {
                controllerKey = false;
            }
            if (controllerKey) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BUTTON_START
            && activity != null) {
            // With a logout button present, Start is always consumed; the event is also passed to
            // the activity only on key-up when handleBack returns true.
            if (activity.findViewById(R.id.btnLogout) != null) {
                if (event.getAction() == KeyEvent.ACTION_UP
                    && DialogStack.handleBack(activity)) {
                    activity.dispatchKeyEvent(event);
                    return true;
                }
                return true;
            }
        }

        final ButtonPanelController panel = ButtonPanelController.from(owner);
        if (panel == null) {
            return false;
        }

        final int buttonIndex;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BUTTON_A:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
            buttonIndex = 0;
            break;

        case KeyEvent.KEYCODE_BUTTON_B:
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE:
            buttonIndex = 1;
            break;

        case KeyEvent.KEYCODE_BUTTON_X:
            buttonIndex = 2;
            break;

        case KeyEvent.KEYCODE_BUTTON_Y:
            buttonIndex = 3;
            break;

        default:
            buttonIndex = -1;
        }

        final boolean handled;
        // Confirm keys other than BUTTON_A are left alone while an EditText has focus, so Enter
        // typed into a field reaches the field instead of clicking button 0.
        if (buttonIndex < 0
                || (buttonIndex == 0
                    && keyCode != KeyEvent.KEYCODE_BUTTON_A
                    && panel.dialog.getCurrentFocus() instanceof EditText)) {
            handled = false;
        } else {
            // Key-down is consumed too but only an uncancelled key-up clicks, so one press clicks
            // once.
            if (event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()) {
                panel.performButtonClick(buttonIndex);
            }
            handled = true;
        }
        if (handled) {
            return true;
        }
        return false;
    }
}
