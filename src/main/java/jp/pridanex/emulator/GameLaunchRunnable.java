/*
 * Runs a deferred step on GameLaunchActivity: code 0 starts the launch task, and any other code
 * finishes the activity.
 */
package jp.pridanex.emulator;

public final class GameLaunchRunnable implements Runnable {
    public final int action;
    public final GameLaunchActivity activity;
    public GameLaunchRunnable(GameLaunchActivity activity, int type) {
        this.action = type;
        this.activity = activity;
    }
    @Override
    public final void run() {
        GameLaunchActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.startLaunchTask();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
