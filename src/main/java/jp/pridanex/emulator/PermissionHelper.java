/*
 * Starts the first-run setup (InitialSetupActivity) and tracks it for the launcher: a setup that
 * was asked for but has not started yet (finishPending) or is still open (instanceCount) counts as
 * a pending request, during which the launcher shows no dialogs of its own. setupCancelled records
 * that the user left the setup. grantAccess opens the system page for all-files access.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionHelper {
    public static final AtomicInteger instanceCount = new AtomicInteger();
    public static volatile boolean finishPending;
    public static volatile boolean setupCancelled;

    private PermissionHelper() {
    }

    public static boolean isRequestPending() {
        return finishPending || instanceCount.get() > 0;
    }

    /** Opens the setup; rerun starts it again from the first step. */
    public static void open(Context context, boolean rerun) {
        synchronized (PermissionHelper.class) {
            setupCancelled = false;
            finishPending = true;
        }
        Intent intent = new Intent(context, InitialSetupActivity.class).putExtra("rerun", rerun);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            finishPending = false;
            throw e;
        }
    }

    /**
     * Opens the all-files-access page for this app when the access is missing, or always when
     * force is set (to review it). Returns whether a page was opened.
     */
    public static boolean grantAccess(Activity activity, boolean force) {
        if (!force && Environment.isExternalStorageManager()) return false;
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        } catch (RuntimeException e) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
        }
        return true;
    }
}
