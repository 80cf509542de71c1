/*
 * Runs one LauncherActivity action picked by mode, on whatever thread the caller schedules it.
 * Mode 0 resets stale compatibility report states and uploads pending reports, then hands mode 4
 * to the UI thread to restore a draft report. Mode 7 defers mode 2's layout pass by posting it to
 * the window's decor view. Modes 5, 6 and 8 reload titles, mode 1 starts the initial load, mode 3
 * raises the cancel flag, and the default mode handles back navigation.
 * Built with attempts and a kind, it loads history data through historyNative on a worker and
 * retries a bounded number of times. Kind 0 runs on the activity's executor, kind 1 on the UI
 * thread, and kind 2 from the decor view after 250 ms. A failed load chains 0 to 1 to 2 and back
 * to 0, with attempts one lower each round. With attempts of 2, a load that always fails runs
 * three times before the chain stops.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class LauncherTask implements Runnable {
    public final int mode;
    public final LauncherActivity activity;
    // kind is -1 when built with a mode; otherwise it is the history load step.
    public final int kind;
    public final int attempts;

    public LauncherTask(LauncherActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.kind = -1;
        this.attempts = 0;
    }

    public LauncherTask(LauncherActivity launcherActivity, int attempts, int kind) {
        this.kind = kind;
        this.activity = launcherActivity;
        this.attempts = attempts;
        this.mode = -1;
    }

    @Override
    public final void run() {
        if (this.kind >= 0) {
            runHistoryLoad();
            return;
        }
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
                activity.refreshLibrary();
            }
            case 2 -> {
                int defaultSection = LauncherActivity.DEFAULT_SECTION;
                activity.refreshList();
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

    private void runHistoryLoad() {
        int variant = attempts;
        LauncherActivity activity = this.activity;

        switch (this.kind) {
            case 0: {
                int request = LauncherActivity.REQUEST_CODE;
                // The lock is held across the config read and the native call, and
                // try-with-resources releases it even on failure. A missing config file is passed
                // on as an empty string.
                try (ResourceLock resourceLock = new ResourceLock(activity.getFilesDir())) {
                    AtomicFile configFile = new AtomicFile(new File(activity.getFilesDir(), "xenia-edge.config.toml"));
                    String config = configFile.getBaseFile().exists()
                            ? new String(configFile.readFully(), StandardCharsets.UTF_8)
                            : "";
                    long[] history = GameSettings.historyNative(
                            EmulatorUtils.getNamedDirectory(activity, "content").getAbsolutePath(), config);
                    // The result goes through runOnUiThread, so DeferredAction runs on the main
                    // thread.
                    activity.runOnUiThread(new DeferredAction(1, activity, history));
                } catch (IOException | IllegalArgumentException selectiveFlags) {
                    // Schedule another attempt while any remain.
                    if (variant > 0) {
                        // When attempts has reached zero the chain ends here, but the failure is
                        // still logged.
                        activity.runOnUiThread(new LauncherTask(activity, variant, 1));
                    }
                    Log.d("xenia", "Profile history unavailable", selectiveFlags);
                }
                return;
            }
            case 1: {
                int request = LauncherActivity.REQUEST_CODE;
                activity.getWindow().getDecorView().postDelayed(new LauncherTask(activity, variant, 2), 250L);
                return;
            }
            default: {
                int readMode = LauncherActivity.REQUEST_CODE;
                // The retry is skipped if the activity went away during the delay, which also ends
                // the chain.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    LauncherTask helper = new LauncherTask(activity, variant - 1, 0);
                    activity.executor.execute(helper);
                }
                return;
            }
        }
    }
}
