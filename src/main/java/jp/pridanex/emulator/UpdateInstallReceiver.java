/*
 * Handles the package-installer status broadcast for an app update. It accepts only the matching
 * action, and only when the broadcast's nonce equals the one saved in the update-install
 * preferences. It then either starts the system confirm screen or stores the final status and
 * clears the pending nonce and session. On success it stops any running download work and queues
 * an UpdateInstallTask on the shared download executor.
 */
package jp.pridanex.emulator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;

public final class UpdateInstallReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!"emu.x360mobile.com.action.APP_UPDATE_INSTALL_STATUS".equals(intent.getAction())) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("x360_update_install", 0);
        String string = sharedPreferences.getString("nonce", "");
        // An empty stored nonce means no install is pending. The broadcast is then ignored even if
        // it also carries an empty nonce.
        if (string.isEmpty() || !string.equals(intent.getStringExtra("nonce"))) {
            return;
        }
        // A missing status extra counts as 1, the PackageInstaller failure status.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
        // -1 is STATUS_PENDING_USER_ACTION: let the user confirm the install.
        if (status == -1) {
            Intent confirmIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
            if (confirmIntent != null) {
                try {
                    context.startActivity(confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                } catch (Exception ignored) {
                }
            }
            // If the confirm intent is missing or cannot be started, the status becomes 1, so the
            // code below stores it as a failure.
            status = 1;
        }
        // The nonce is removed before the success check. Any later broadcast for the same session
        // then fails the nonce test above.
        SharedPreferences.Editor editor = sharedPreferences.edit().remove("nonce").remove("session");
        editor.putInt("failure", status).apply();
        // Only status 0, PackageInstaller success, goes on to start the install task.
        if (status != 0) {
            return;
        }
        AppUpdater downloadManager = new AppUpdater(context);
        downloadManager.task = null;
        // The task gets the new generation. Bumping the generation and the shared cancel token,
        // and disconnecting the active connection, make earlier download work stop.
        final long generation = downloadManager.generation.incrementAndGet();
        AppUpdater.cancelToken.incrementAndGet();
        HttpURLConnection connection = AppUpdater.activeConnection;
        if (connection != null) {
            connection.disconnect();
        }
        AppUpdater.downloadExecutor.execute(new UpdateInstallTask(downloadManager, generation, 0));
        downloadManager.close();
    }
}
