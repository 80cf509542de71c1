/*
 * Makes gamepad B and Start act as back inside a dialog, hiding the input method first when it is
 * visible.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BUTTON_B && keyCode != KeyEvent.KEYCODE_BUTTON_START) {
            return false;
        }
        // Both the down and up events of these keys are consumed, but only the up event acts, so
        // one press gives one back.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            if (! EmulatorUtils2.hideImeIfVisible(alertDialog)) {
                alertDialog.onBackPressed();
            }
        }
        return true;
    }
}
