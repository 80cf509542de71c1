/*
 * Reports an IOException from LauncherActivity as an error dialog; every mode runs the same path.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class LauncherErrorTask implements Runnable {
    public final int mode;
    public final LauncherActivity activity;
    public final IOException error;

    public LauncherErrorTask(LauncherActivity activity, IOException error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
            default:
                // The busy flag is cleared before the destroyed check, so it is reset even when no
                // dialog can be shown.
                activity.busy = false;
                if (activity.isDestroyed()) {
                    return;
                }
                activity.showErrorMessage(DialogUtils.describeError(activity, error));
        }
    }
}
