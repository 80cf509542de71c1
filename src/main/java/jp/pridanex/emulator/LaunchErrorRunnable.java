/*
 * Reports a launch failure on a LauncherActivity, with kind choosing which guards apply before the
 * text from DialogUtils.describeError is shown.
 */
package jp.pridanex.emulator;

public final class LaunchErrorRunnable implements Runnable {
    public final int kind;
    public final LauncherActivity activity;
    public final Exception error;

    public LaunchErrorRunnable(LauncherActivity launcherActivity, Exception exc, int i) {
        this.kind = i;
        this.activity = launcherActivity;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Exception exc = this.error;
        LauncherActivity launcherActivity = this.activity;
        switch (this.kind) {
            // Kind 0 clears launching first, even when the activity is already destroyed, then
            // shows the error only on a live activity.
            case 0:
                launcherActivity.launching = false;
                if (launcherActivity.isDestroyed()) {
                    return;
                }
                launcherActivity.showErrorMessage(DialogUtils.describeError(launcherActivity, exc));
                return;
            // Kind 1 also dismisses the progress indicator, and shows the error only while the
            // launcher is resumed.
            case 1:
                launcherActivity.launching = false;
                launcherActivity.dismissProgress();
                if (!launcherActivity.resumed) {
                    return;
                }
                launcherActivity.showErrorMessage(DialogUtils.describeError(launcherActivity, exc));
                return;
            // Any other kind leaves launching untouched and skips the message once the activity is
            // destroyed or finishing.
            default:
                int i = LauncherActivity.REQUEST_CODE;
                if (launcherActivity.isDestroyed() || launcherActivity.isFinishing()) {
                    return;
                }
                launcherActivity.showErrorMessage(DialogUtils.describeError(launcherActivity, exc));
                return;
        }
    }
}
