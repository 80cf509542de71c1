/*
 * Handles a confirm-dialog button for a SettingsNavigator, with the action chosen when the
 * listener is created. Action 0 starts a settings refresh, 1 dismisses the dialog and grants
 * access through PermissionHelper, 2 recreates the activity, and any other value opens the
 * all-files access settings screen for this package.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SettingsNavigator owner;

    public ConfirmDialogClickListener(SettingsNavigator owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0: {
                SettingsNavigator settingsNavigator = this.owner;
                // The refresh runs only when nothing else is busy and the navigator is active. The
                // refresh button is disabled, and the incremented generation is passed to the task
                // along with a non-cancelable progress dialog.
                if (!settingsNavigator.busy && settingsNavigator.isActive()) {
                    settingsNavigator.busy = true;
                    settingsNavigator.refreshButton.setEnabled(false);
                    int serial = ++settingsNavigator.generation;
                    TvAwareActivity host = settingsNavigator.activity;
                    AlertDialog dialog = new DialogBuilder(host).setTitle(R.string.dashboard_refresh).setMessage(R.string.dashboard_refresh_settings_prompt).setCancelable(false).show();
                    GameSettings.executor.execute(new DeferredUiTask(settingsNavigator, dialog, serial, 19));
                    return;
                }
                return;
            }
            case 1: {
                SettingsNavigator settingsNavigator = this.owner;
                dialogInterface.dismiss();
                PermissionHelper.grantAccess(settingsNavigator.activity, true);
                return;
            }
            case 2:
                this.owner.activity.recreate();
                return;
            default: {
                SettingsNavigator settingsNavigator = this.owner;
                // traceRequested is set before the settings screen opens; its result comes back
                // under request code 7612.
                settingsNavigator.traceRequested = true;
                TvAwareActivity tvAwareActivity = settingsNavigator.activity;
                Uri packageUri = Uri.parse("package:" + tvAwareActivity.getPackageName());
                tvAwareActivity.startActivityForResult(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", packageUri), 7612);
                return;
            }
        }
    }
}
