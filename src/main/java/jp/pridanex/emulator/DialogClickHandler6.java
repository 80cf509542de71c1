/*
 * Saves the HUD mode picked in the performance HUD dialog: for a title (titleId != 0) item 0
 * clears the per-title option and item n stores mode n - 1; globally item n is mode n. The list is
 * disabled while HudSettingTask saves in the background, and onChanged runs once it is saved.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogClickHandler6 implements DialogInterface.OnClickListener {
    public final long titleId;
    public final Activity activity;
    public final Runnable onChanged;

    public DialogClickHandler6(long titleId, Activity activity, Runnable onChanged) {
        this.titleId = titleId;
        this.activity = activity;
        this.onChanged = onChanged;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        alert.getListView().setEnabled(false);
        GameSettings.backgroundExecutor.execute(new HudSettingTask(titleId, activity, which, onChanged, dialog, alert));
    }
}
