/*
 * Deferred action for SafLaunchActivity chosen by mode: mode 0 cleans up stale sessions, and any
 * other mode cancels the launch.
 */
package jp.pridanex.emulator;

public final class SafLaunchRunnable implements Runnable {
    public final int mode;
    public final SafLaunchActivity activity;

    public SafLaunchRunnable(SafLaunchActivity safLaunchActivity, int i) {
        mode = i;
        activity = safLaunchActivity;
    }

    @Override
    public final void run() {
        SafLaunchActivity safLaunchActivity = activity;
        switch (mode) {
            case 0:
                int i = SafLaunchActivity.DEFAULT_STATE;
                // The application context is passed, so the cleanup call does not use the activity
                // itself.
                ApiClient.cleanupStaleSessions(safLaunchActivity.getApplicationContext());
                return;
            default:
                int i2 = SafLaunchActivity.DEFAULT_STATE;
                safLaunchActivity.cancelLaunch();
                return;
        }
    }
}
