/*
 * Dismisses an update dialog after recording the choice in the x360_update_preferences file. Mode
 * 0 remembers the release for a later reminder. Other modes mark the release as ignored and clear
 * any pending reminder.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;

public final class UpdateDismissTask implements Runnable {
    public final int mode;
    public final DialogManager owner;
    public final ReleaseInfo version;
    public final AlertDialog dialog;

    public UpdateDismissTask(int mode, AlertDialog dialog, ReleaseInfo version, DialogManager owner) {
        this.mode = mode;
        this.owner = owner;
        this.version = version;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        DialogManager manager = owner;
        switch (mode) {
            case 0: {
                manager.getClass();
                ReleaseInfo release = this.version;
                // A null release, a mandatory one or a blocked current version is never deferred,
                // but the dialog is still dismissed. The reminder time is now plus 86400000 ms,
                // which is one day.
                if ((release != null) && !release.mandatory && !release.currentVersionBlocked) {
                    manager.activity.getApplicationContext().getSharedPreferences("x360_update_preferences", Context.MODE_PRIVATE)
                            .edit().putString("remind_version", release.version).putLong("remind_version_code", release.versionCode)
                            .putLong("remind_after", System.currentTimeMillis() + 86400000L).apply();
                }
                this.dialog.dismiss();
                return;
            }
            default: {
                manager.getClass();

                ReleaseInfo release = this.version;
                if ((release != null) && !release.mandatory && !release.currentVersionBlocked) {
                    // Clearing the remind keys here stops an earlier reminder from bringing back a
                    // version now marked ignored. The mode value 0 is MODE_PRIVATE, as in the
                    // branch above.
                    manager.activity.getApplicationContext().getSharedPreferences("x360_update_preferences", 0).edit().putString("ignored_version", release.version).putLong("ignored_version_code", release.versionCode).remove("remind_version").remove("remind_version_code").remove("remind_after").apply();
                }

                this.dialog.dismiss();
            }
        }
    }
}
