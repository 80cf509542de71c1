/*
 * Clears the launcher's dialog state when a dialog is dismissed and schedules LauncherTask mode 1
 * on the window's decor view. The two modes behave the same way. The identity check makes sure
 * that dismissing an older dialog never clears the record of a newer one.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class LauncherDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final LauncherActivity activity;

    public LauncherDismissListener(LauncherActivity launcherActivity, int mode) {
        this.mode = mode;
        this.activity = launcherActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                LauncherActivity launcherActivity = this.activity;
                // Only the dialog that is still recorded as active resets the state; a stale
                // dismiss callback falls through and does nothing.
                if (launcherActivity.activeDialog == dialogInterface) {
                    launcherActivity.activeDialog = null;
                    launcherActivity.dialogOpen = false;
                    // Posting defers LauncherTask until after the dismiss callback returns,
                    // instead of running it inside that callback.
                    launcherActivity.getWindow().getDecorView().post(new LauncherTask(launcherActivity, 1));
                    return;
                }
                return;
            default:
                LauncherActivity launcherActivity2 = this.activity;
                if (launcherActivity2.activeDialog == dialogInterface) {
                    launcherActivity2.activeDialog = null;
                    launcherActivity2.dialogOpen = false;
                    launcherActivity2.getWindow().getDecorView().post(new LauncherTask(launcherActivity2, 1));
                    return;
                }
                return;
        }
    }
}
