/*
 * Replaces the negative button's click handler once the dialog is shown, when the button exists,
 * with a ProgressInstallClickListener that shares the dialog, the cancel flag and the start time.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelButtonBinder implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final AtomicBoolean cancelFlag;
    public final long startTime;

    public CancelButtonBinder(long startTime, AlertDialog dialog, AtomicBoolean cancelFlag) {
        this.dialog = dialog;
        this.cancelFlag = cancelFlag;
        this.startTime = startTime;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ProgressInstallClickListener(startTime, this.dialog, cancelFlag));
    }
}
