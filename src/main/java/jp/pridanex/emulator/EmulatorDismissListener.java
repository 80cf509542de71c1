/*
 * Handles the closing of the emulator screen's dialogs, with kind choosing which dialog closed.
 * Each branch clears that dialog's reference on the shared EmulatorActivity, then either
 * recomputes or resets dialogVisible (the default branch resets promptVisible instead). Most
 * branches then call updateDialogState, so the activity sees flags that are already updated.
 */
package jp.pridanex.emulator;

import android.app.Dialog;
import android.content.DialogInterface;

public final class EmulatorDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Selects the onDismiss branch: values 0 to 6 each have their own branch, and any other value
     * takes the default branch.
     */
    public final int kind;
    public final EmulatorActivity activity;

    public EmulatorDismissListener(EmulatorActivity emulatorActivity,
                                   int i) {
        this.kind = i;
        this.activity = emulatorActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        EmulatorActivity emulatorActivity;
        switch (this.kind) {
            case 0:
                emulatorActivity = this.activity;
                // Kind 0 closes the input dialog. It drops the reference and clears both
                // inputActive and dialogVisible, and it does not look at the other dialogs.
                emulatorActivity.inputDialog = null;
                emulatorActivity.inputActive = false;
                emulatorActivity.dialogVisible = false;
                emulatorActivity.updateDialogState();
                return;
            case 1:
                EmulatorActivity emulatorActivity2 = this.activity;
                // Stays marked as visible while the menu or any other dialog is still showing.
                boolean z = true;
                // Kind 1 sets dialogVisible to false only when menuVisible and inputActive are
                // both false and none of the six dialog references is showing; a null reference
                // counts as not showing. Example: the menu is closed but optionsDialog is still
                // showing, so z stays true.
                if (!emulatorActivity2.menuVisible) {
                    Dialog dialog = emulatorActivity2.menuDialog;
                    if (dialog == null || !dialog.isShowing()) {
                        Dialog dialog2 = emulatorActivity2.optionsDialog;
                        if (dialog2 == null || !dialog2.isShowing()) {
                            Dialog dialog3 = emulatorActivity2.messageDialog;
                            if (dialog3 == null || !dialog3.isShowing()) {
                                if (!emulatorActivity2.inputActive) {
                                    Dialog dialog4 = emulatorActivity2.inputDialog;
                                    if (dialog4 == null || !dialog4.isShowing()) {
                                        Dialog dialog5 = emulatorActivity2.overlayDialog;
                                        if (dialog5 == null || !dialog5.isShowing()) {
                                            Dialog dialog6 = emulatorActivity2.panelDialog;
                                            if (dialog6 == null || !dialog6.isShowing()) {
                                                z = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                emulatorActivity2.dialogVisible = z;
                emulatorActivity2.updateDialogState();
                return;
            case 2:
                emulatorActivity = this.activity;
                // Kinds 2, 3 and 4 each drop one reference (message, options or menu) and reset
                // dialogVisible to false without looking at the other dialogs.
                emulatorActivity.messageDialog = null;
                emulatorActivity.dialogVisible = false;
                emulatorActivity.updateDialogState();
                return;
            case 3:
                emulatorActivity = this.activity;
                emulatorActivity.optionsDialog = null;
                emulatorActivity.dialogVisible = false;
                emulatorActivity.updateDialogState();
                return;
            case 4:
                emulatorActivity = this.activity;
                emulatorActivity.menuDialog = null;
                emulatorActivity.dialogVisible = false;
                emulatorActivity.updateDialogState();
                return;
            case 5:
                EmulatorActivity emulatorActivity3 = this.activity;
                // Kinds 5 and 6 mirror each other. The closed one of overlayDialog and panelDialog
                // is nulled, and dialogVisible then follows whether the other one is still
                // showing.
                emulatorActivity3.overlayDialog = null;
                // When the activity is closing or destroyed, the reference is still cleared, but
                // neither dialogVisible nor updateDialogState is touched.
                if (!emulatorActivity3.closing && !emulatorActivity3.isDestroyed()) {
                    Dialog dialog7 = emulatorActivity3.panelDialog;
                    emulatorActivity3.dialogVisible = dialog7 != null && dialog7.isShowing();
                    emulatorActivity3.updateDialogState();
                    return;
                }
                return;
            case 6:
                EmulatorActivity emulatorActivity4 = this.activity;
                emulatorActivity4.panelDialog = null;
                if (!emulatorActivity4.closing && !emulatorActivity4.isDestroyed()) {
                    Dialog dialog8 = emulatorActivity4.overlayDialog;
                    emulatorActivity4.dialogVisible = dialog8 != null && dialog8.isShowing();
                    emulatorActivity4.updateDialogState();
                    return;
                }
                return;
            default:
                emulatorActivity = this.activity;
                // Any other kind clears only promptVisible and leaves dialogVisible and every
                // dialog reference as they are.
                emulatorActivity.promptVisible = false;
                emulatorActivity.updateDialogState();
                return;
        }
    }
}
