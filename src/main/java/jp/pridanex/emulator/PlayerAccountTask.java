/*
 * Runs one of two actions on a PlayerAccountActivity chosen by kind: kind 0 starts an account
 * request, any other kind finishes the activity.
 */
package jp.pridanex.emulator;

public final class PlayerAccountTask implements Runnable {

    public final int kind;
    public final PlayerAccountActivity activity;

    public PlayerAccountTask(PlayerAccountActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayerAccountActivity activity = this.activity;
        switch (kind) {
            case 0: {
                SessionCallbacks client = new SessionCallbacks(activity);
                // The activity is marked busy and redrawn before the DispatchTask is queued, so
                // the views already show the busy state.
                activity.busy = true;
                activity.refreshAccountView();
                GameSettings.executor.execute(new DeferredAction(13, activity, client));
                break;
            }
            default:
                activity.finish();
                break;
        }
    }
}
