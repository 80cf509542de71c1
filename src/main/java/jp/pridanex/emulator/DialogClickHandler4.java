/*
 * Handles a pick in a list dialog by running it once. The first click marks the activity busy,
 * makes the dialog non-cancelable and disables its list. It then hands the game id, slot, selected
 * indices, clicked position and the dialog itself to ScreenModeRunnable on the activity's
 * background executor.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public final class DialogClickHandler4 implements DialogInterface.OnClickListener {
    public final EmulatorActivity activity;
    public final long gameId;
    public final int slot;
    public final int[] selectedIndices;

    public DialogClickHandler4(EmulatorActivity activity, long gameId, int slot, int[] selectedIndices) {
        this.activity = activity;
        this.gameId = gameId;
        this.slot = slot;
        this.selectedIndices = selectedIndices;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        EmulatorActivity emulatorActivity = this.activity;
        // Further clicks are ignored once a choice is being applied.
        if (emulatorActivity.dialogActionPending) {
            return;
        }
        // The flag is shared across the activity, and this handler never clears it, so later
        // clicks in any dialog using it return early until something resets it.
        emulatorActivity.dialogActionPending = true;
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        DialogUtils.setDialogCancelable(alertDialog, false);
        View listView = alertDialog.getListView();
        if (listView != null) {
            listView.setEnabled(false);
        }
        emulatorActivity.backgroundExecutor.execute(new ScreenModeRunnable(emulatorActivity, this.gameId, this.slot, this.selectedIndices, i, dialogInterface));
    }
}
