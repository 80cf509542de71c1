/*
 * When the remote pairing dialog shows, focus goes to its cancel button, so a controller button
 * pressed by chance does not approve an unknown device.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public final class DialogShowHandler implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public DialogShowHandler(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface ignored) {
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null) cancel.requestFocus();
    }
}
