/*
 * Buttons of the app-update dialogs, chosen by mode: 0 is a pick in the update-channel list
 * (0 stable releases only, 1 pre-releases too; "include_prereleases" in x360_update_preferences),
 * 1 opens the system page that lets this app install packages, 2 cancels the running download
 * or install check.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import javax.net.ssl.HttpsURLConnection;

public final class ModeSelectListener implements DialogInterface.OnClickListener {
    public final DialogManager manager;
    public final int mode;

    public ModeSelectListener(DialogManager manager, int mode) {
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogManager manager = this.manager;
        switch (mode) {
            case 0:
                manager.activity.getApplicationContext().getSharedPreferences("x360_update_preferences", 0)
                        .edit().putBoolean("include_prereleases", which == 1).apply();
                dialog.dismiss();
                return;
            case 1:
                try {
                    manager.activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + manager.activity.getPackageName())));
                } catch (RuntimeException e) {
                    manager.showError(new UiIoException(R.string.app_update_feature_unavailable));
                }
                return;
            default: {
                // Results still on their way are dropped, and the transfer stops at its next check.
                AppUpdater helper = manager.helper;
                helper.task = null;
                helper.generation.incrementAndGet();
                AppUpdater.cancelToken.incrementAndGet();
                HttpsURLConnection connection = AppUpdater.activeConnection;
                if (connection != null) {
                    // disconnect may block on the socket, so it does not run on the UI thread.
                    new Thread(connection::disconnect).start();
                }
                dialog.dismiss();
            }
        }
    }
}
