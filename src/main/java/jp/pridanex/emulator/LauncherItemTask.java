/*
 * Runnable for one launcher entry. Mode 0 applies an update of that single entry to the game list
 * and refreshes the entries, counts and selection. Any other mode starts a launch on the executor,
 * unless a launch is already in progress.
 */
package jp.pridanex.emulator;

import java.util.Collections;

public final class LauncherItemTask implements Runnable {
    public final int mode;
    public final LauncherActivity activity;
    public final GameEntry entry;

    public LauncherItemTask(LauncherActivity launcherActivity, GameEntry gameEntry, int i) {
        this.mode = i;
        this.activity = launcherActivity;
        this.entry = gameEntry;
    }

    @Override
    public final void run() {
        int i = this.mode;
        GameEntry gameEntry = this.entry;
        LauncherActivity launcherActivity = this.activity;
        switch (i) {
            case 0:
                // The posted flag is cleared before the lifecycle check, so a new refresh can be
                // posted even when this one is skipped.
                launcherActivity.refreshPosted = false;
                if (launcherActivity.isDestroyed() || launcherActivity.isFinishing()) {
                    return;
                }
                launcherActivity.games.addGames(Collections.singletonList(gameEntry), false);
                launcherActivity.listDirty = false;
                launcherActivity.refreshList();
                launcherActivity.refreshList();
                launcherActivity.updateStatus();
                break;
            default:
                // The launching flag blocks a second launch; the background task receives the path
                // and description as they are now, which the launch step compares again before
                // starting the intent.
                if (!launcherActivity.launching) {
                    launcherActivity.launching = true;
                    launcherActivity.executor.execute(new TaskRunnable2(launcherActivity, gameEntry.path, gameEntry, gameEntry.launchModule, 1));
                    break;
                }
                break;
        }
    }
}
