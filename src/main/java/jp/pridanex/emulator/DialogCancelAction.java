/*
 * Cancel listener for the driver manager's dialogs: mode 2 reloads the current page of a
 * DriversActivity, like the dialog's negative button, since dismissing the download confirmation
 * has cleared the repository selection.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class DialogCancelAction implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public DialogCancelAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ((DriversActivity) target).refreshPage(false);
    }
}
