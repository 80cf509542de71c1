/*
 * Wraps one operation on an AlertDialog as a Runnable, so the dialog and the chosen operation are
 * fixed when it is built and the work happens whenever run is called.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

// Runs one dialog action chosen by action: 0 cancels, 1 dismisses the dialog if it is still
// showing and DialogStack allows it, 2 dismisses, anything else clicks the positive button.
public final class DialogAction implements Runnable {
    public final int action;
    public final AlertDialog dialog;

    public DialogAction(AlertDialog dialog, int t) {
        this.action = t;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (action) {
        case 0:
            dialog.cancel();
            break;
        case 1:
            // isShowing is tested first, and the dialog stays open when DialogStack.isTopDialog is
            // false for it.
            if (dialog.isShowing() && DialogStack.isTopDialog(dialog)) dialog.dismiss();
            break;
        case 2:
            dialog.dismiss();
            break;
        default:
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            break;
        }
    }
}
