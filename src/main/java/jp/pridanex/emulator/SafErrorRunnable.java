/*
 * Shows an error on the launch activity. Kinds 0 and 1 only display it; every other kind first
 * clears the activity's launching flag.
 */
package jp.pridanex.emulator;

public final class SafErrorRunnable implements Runnable {
    public final int kind;
    public final SafLaunchActivity activity;
    public final Exception error;

    public SafErrorRunnable(SafLaunchActivity activity, Exception error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 1:
                activity.showError(error);
                return;
            default:
                activity.loadStarted = false;
                activity.showError(error);
        }
    }
}
