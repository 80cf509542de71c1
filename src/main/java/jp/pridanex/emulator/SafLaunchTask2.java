/*
 * Runs one step of handing a game to another activity, chosen by mode: mode 0 resolves the source
 * URI and posts the result to the UI thread, mode 1 calls launchGame and then posts a mode-2 step,
 * and any other mode starts the launch intent. Failures in modes 0 and 1 are posted as
 * SafErrorRunnable with codes 0 and 2.
 */
package jp.pridanex.emulator;

import android.net.Uri;

public final class SafLaunchTask2 implements Runnable {
    public final int mode;
    public final SafLaunchActivity activity;
    public final String gamePath;

    public SafLaunchTask2(SafLaunchActivity activity, String gamePath, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.gamePath = gamePath;
    }

    @Override
    public final void run() {
        String gamePath = this.gamePath;
        SafLaunchActivity activity = this.activity;
        switch (mode) {
            case 0:
                try {
                    Uri uri = Uri.parse(gamePath);
                    FileEntry2 resolved = ArchiveUtils.resolveSource(activity, uri, activity.cancelled);
                    activity.runOnUiThread(new SafLaunchTask(activity, resolved, 0));
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new SafErrorRunnable(activity, e, 0));
                    return;
                }

            case 1:
                try {
                    activity.launchGame(gamePath);
                    // Finish the hand-off on the UI thread.
                    activity.runOnUiThread(new SafLaunchTask2(activity, gamePath, 2));
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new SafErrorRunnable(activity, e, 2));
                    return;
                }

            default:
                // loadStarted is cleared before any check, so it is reset even when the hand-off
                // is abandoned below.
                activity.loadStarted = false;
                if (!activity.isUsable()
                        || !activity.resumed
                        || !activity.hasWindowFocus()
                        || DialogStack.hasDialogs(activity)) {
                    return;
                }
                // Only a step whose path still equals contentPath goes on, and clearing
                // contentPath lets just the first matching step through; a second step for the
                // same path sees null and returns.
                if (!gamePath.equals(activity.contentPath)) return;
                activity.contentPath = null;
                // The old game_path is copied to game_source_uri before game_path is overwritten
                // with the resolved path; reversing the two puts would store the new path twice.
                activity.launchIntent.putExtra("game_source_uri",
                        activity.launchIntent.getStringExtra("game_path"));
                activity.launchIntent.putExtra("game_path", gamePath);
                activity.handedOff = true;
                // handedOff is set and the timeout callback removed before starting; if the start
                // throws, handedOff is reset and the error shown, but the timeout callback is not
                // re-posted.
                activity.mainHandler.removeCallbacks(activity.timeoutRunnable);
                try {
                    activity.startActivityForResult(activity.launchIntent, 702);
                } catch (RuntimeException e) {
                    activity.handedOff = false;
                    activity.showError(e);
                }
        }
    }
}
