/*
 * Runs one LauncherActivity action picked by mode, on whatever thread the caller schedules it.
 * Mode 0 resets stale compatibility report states and uploads pending reports, then hands mode 4
 * to the UI thread to restore a draft report. Mode 7 defers mode 2's layout pass by posting it to
 * the window's decor view. Modes 5, 6 and 8 reload titles, mode 1 starts the initial load, mode 3
 * raises the cancel flag, and the default mode handles back navigation.
 */
package jp.pridanex.emulator;

import android.util.Log;
import android.widget.Toast;

public final class LauncherTask implements Runnable {
    public final int mode;
    public final LauncherActivity activity;

    public LauncherTask(LauncherActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            default -> {
                LauncherActivity launcher = activity;
                SettingsNavigator navigator = launcher.settingsNavigator;
                // Back returns to the library only when there is no settings navigator or its
                // handleBack returns false.
                if (navigator == null || !navigator.handleBack()) {
                    launcher.showingSettings = false;
                    launcher.showLibrary();
                }
            }
            case 0 -> {
                int defaultSection = LauncherActivity.DEFAULT_SECTION;
                try {
                    // If the reset throws, the upload is skipped too, and either failure only logs
                    // a fixed message without the exception.
                    try (CompatibilityReportDatabase database = new CompatibilityReportDatabase(activity)) {
                        database.recoverOrphanedReports();
                    }
                    CompatibilityUpload.enqueueAutomatic(activity);
                } catch (Exception e) {
                    Log.w("CompatibilityReports", "Recovery unavailable");
                }
                // Mode 4 is posted after both success and failure.
                activity.runOnUiThread(new LauncherTask(activity, 4));
            }
            case 1 -> {
                int defaultSection = LauncherActivity.DEFAULT_SECTION;
                activity.startInitialLoad();
            }
            case 2 -> {
                int defaultSection = LauncherActivity.DEFAULT_SECTION;
                activity.applyLayout();
            }
            case 3 -> activity.cancelRequested.set(true);
            case 4 -> {
                int defaultSection = LauncherActivity.DEFAULT_SECTION;
                LauncherActivity launcher = activity;
                // The draft is restored only while the activity is not finishing, no launch is in
                // progress and no permission request is pending.
                if (!launcher.isFinishing() && !launcher.launching && !PermissionHelper.isRequestPending()) {
                    DialogUtils.restoreDraftReport(launcher);
                }
            }
            case 5 -> {
                LauncherActivity launcher = activity;
                // Reload waits while settings are visible, whereas mode 8 reloads unconditionally.
                if (!launcher.showingSettings) {
                    launcher.refreshLibrary();
                }
            }
            case 6 -> {
                LauncherActivity launcher = activity;
                // importRunning is cleared before the lifecycle check, so it is reset even when
                // the activity is finishing or destroyed; only the reload and the long Toast are
                // skipped then.
                launcher.scanning = false;
                if (!launcher.isFinishing() && !launcher.isDestroyed()) {
                    if (!launcher.showingSettings) {
                        launcher.refreshLibrary();
                    }
                    Toast.makeText(launcher, 2131558416, 1).show();
                }
            }
            case 7 -> {
                int defaultSection = LauncherActivity.DEFAULT_SECTION;
                LauncherActivity launcher = activity;
                // Posting to the decor view runs applyLayout in a later message on the view's
                // thread instead of inside this call.
                launcher.getWindow().getDecorView().post(new LauncherTask(launcher, 2));
            }
            case 8 -> {
                int defaultSection = LauncherActivity.DEFAULT_SECTION;
                activity.refreshLibrary();
            }
        }
    }
}
