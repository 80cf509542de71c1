/*
 * Click handler for backup import dialogs. Kind 0 starts the import transfer with its flag false,
 * and kind 1 first opens a confirmation dialog. That dialog's positive button uses kind 2, which
 * falls to the default branch and starts the same transfer with the flag true.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class BackupDialogListener
implements DialogInterface.OnClickListener {
    public final int kind;
    public final BackupActivity activity;
    public final GameDetails item;

    public BackupDialogListener(BackupActivity backupActivity, GameDetails importPreview, int n) {
        this.kind = n;
        this.activity = backupActivity;
        this.item = importPreview;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
        int n2;
        boolean bl;
        BackupActivity backupActivity = this.activity;
        GameDetails importPreview = this.item;
        switch (this.kind) {
            default: {
                n2 = BackupActivity.DEFAULT_FLAGS;
                bl = true;
                // The transfer pairs a SettingsTask2 for the chosen preview with a BackupWorker of
                // kind 7; only the boolean differs from case 0.
                backupActivity.runTransfer(new SettingsTask2(backupActivity, importPreview, bl, 1), new BackupWorker(backupActivity, 7));
                break;
            }
            case 0: {
                n2 = BackupActivity.DEFAULT_FLAGS;
                bl = false;
                backupActivity.runTransfer(new SettingsTask2(backupActivity, importPreview, bl, 1), new BackupWorker(backupActivity, 7));
                break;
            }
            case 1: {
                n2 = BackupActivity.DEFAULT_FLAGS;
                // Confirmation step: the real transfer runs only if the user presses the positive
                // button of this second dialog.
                new DialogBuilder(backupActivity).setTitle(2131559959).setMessage(2131559394).setPositiveButton(2131559959, new BackupDialogListener(backupActivity, importPreview, 2)).show();
            }
        }
    }
}
