/*
 * Loads history data through historyNative on a worker and retries a bounded number of times. Kind
 * 0 runs on the activity's executor, kind 1 on the UI thread, and kind 2 from the decor view after
 * 250 ms. A failed load chains 0 to 1 to 2 and back to 0, with attempts one lower each round. With
 * attempts of 2, a load that always fails runs three times before the chain stops.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class LauncherTask implements Runnable {
    public final int kind;
    public final int attempts;
    public final LauncherActivity activity;

    public LauncherTask(LauncherActivity launcherActivity, int attempts, int kind) {
        this.kind = kind;
        this.activity = launcherActivity;
        this.attempts = attempts;
    }

    @Override
    public final void run() {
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
                            EmulatorUtils.getDirectory(activity, "content").getAbsolutePath(), config);
                    // The result goes through runOnUiThread, so LoadRunnable runs on the main
                    // thread.
                    activity.runOnUiThread(new LoadRunnable(1, activity, history));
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
