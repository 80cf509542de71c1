/*
 * What a dialog does when it is cancelled (back or a touch outside), chosen by kind; it matches
 * the dialog's own cancel or close button: 1 stops the running backup transfer, 3 closes the
 * files screen after its error, 5 stops the game-source scan, 6 declines a remote controller
 * assignment, 7 declines a remote pairing request, 8 closes the session screen after its error and
 * 9 leaves the dump results as they are and redraws the tools page.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public CancelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 1:
                ((BackupActivity) target).disposed.set(true);
                return;
            case 3:
                ((FilesActivity) target).finish();
                return;
            case 5:
                ((GameSourcesActivity) target).cancelRequested.set(true);
                return;
            case 6:
                new DialogClickListener6(10, target).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                return;
            case 7:
                new PatchToggleListener((remote.PairingRequest) target, 0).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                return;
            case 8:
                ((SessionActivity) ((PeriodicTask) target).target).finish();
                return;
            default:
                ((ToolsActivity) target).refresh();
        }
    }
}
