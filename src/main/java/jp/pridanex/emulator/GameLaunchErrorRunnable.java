/*
 * Reports a launch error on a GameLaunchActivity only when the stored launch generation is still
 * the current one, so errors from superseded launches are discarded.
 */
package jp.pridanex.emulator;

public final class GameLaunchErrorRunnable implements Runnable {
    public final int mode;
    public final GameLaunchActivity activity;
    public final Throwable error;
    public final int launchGeneration;

    public GameLaunchErrorRunnable(GameLaunchActivity activity, int launchGeneration, Throwable error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.launchGeneration = launchGeneration;
        this.error = error;
    }

    @Override
    public final void run() {
        int generation = this.launchGeneration;
        Throwable error = this.error;
        GameLaunchActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                if (activity.isCurrentLaunch(generation)) {
                    // Mode 0 also clears the started flag before showing the error; other modes
                    // leave that flag as it is.
                    activity.launchStarted = false;
                    activity.showLaunchError(error);
                    return;
                }
                return;
            default:
                if (activity.isCurrentLaunch(generation)) {
                    activity.showLaunchError(error);
                    return;
                }
                return;
        }
    }
}
