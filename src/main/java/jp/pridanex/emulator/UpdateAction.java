/*
 * The three buttons of the settings page's app-update dialog (SettingsNavigator): mode 0 checks
 * for an update now and, when the check ends, lets the DialogManager offer what it found; mode 1
 * chooses the update channel (stable releases only, or pre-releases too; "include_prereleases" in
 * x360_update_preferences, which the update check reads); mode 2 offers the update already
 * downloaded, or says there is none.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.SharedPreferences;

public final class UpdateAction implements Runnable, EventCallback {
    public final DialogManager dialogs;
    public final int mode;

    public UpdateAction(DialogManager dialogs, int mode) {
        this.dialogs = dialogs;
        this.mode = mode;
    }

    @Override
    public final void run() {
        DialogManager dialogs = this.dialogs;
        if (!dialogs.canShowDialogs()) {
            return;
        }
        switch (mode) {
            case 0:
                dialogs.pendingStore.checkForUpdate(true, this);
                return;
            case 1: {
                SharedPreferences prefs = dialogs.activity.getSharedPreferences("x360_update_preferences", 0);
                String[] channels = {
                        dialogs.activity.getString(R.string.update_channel_stable),
                        dialogs.activity.getString(R.string.update_channel_prerelease)
                };
                AlertDialog dialog = new DialogBuilder(dialogs.activity)
                        .setTitle(R.string.update_channel_title)
                        .setSingleChoiceItems(channels, prefs.getBoolean("include_prereleases", false) ? 1 : 0,
                                (choice, which) -> {
                                    prefs.edit().putBoolean("include_prereleases", which == 1).apply();
                                    choice.dismiss();
                                })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                dialogs.trackDialog(dialog);
                dialog.show();
                return;
            }
            default: {
                ReleaseInfo ready = dialogs.helper.readReadyInfo();
                if (ready != null) {
                    dialogs.showInfoDialog(ready);
                    return;
                }
                AlertDialog dialog = new DialogBuilder(dialogs.activity)
                        .setTitle(R.string.update_downloaded)
                        .setMessage(R.string.dialog_default_no_update_available)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                dialogs.trackDialog(dialog);
                dialog.show();
            }
        }
    }

    /** The check for mode 0 ended: the DialogManager shows the update if one is waiting. */
    @Override
    public final void onEvent(events.ParsedMessage event) {
        dialogs.checkPending();
    }
}
