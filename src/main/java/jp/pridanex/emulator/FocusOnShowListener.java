/*
 * Moves focus to the dialog's positive button once the dialog is shown, so key or controller
 * navigation starts there. Dialogs without a positive button are left as they are.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public FocusOnShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogue) {
        View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) positiveButton.requestFocus();
    }
}
