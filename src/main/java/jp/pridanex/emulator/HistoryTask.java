/*
 * Carries out the steps of deleting expired play-history sessions, chosen by an action code.
 * Action 1 deletes the session file of every entry no longer retained, then hands action 3 to the
 * UI thread. Action 0 reports a failure, action 2 refreshes the activity's actions, and any other
 * code reloads the session list. Each UI step compares requestId with the activity's generation,
 * so the result of a superseded request is dropped.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;

public final class HistoryTask implements Runnable {

    public final HistoryActivity activity;
    public final int action;
    public final int requestId;

    public HistoryTask(HistoryActivity activity, int requestId, int action) {
        this.action = action;
        this.activity = activity;
        this.requestId = requestId;
    }

    public @Override void run() {
        switch (action) {
            case 0:
                // A newer request or a destroyed activity makes this result stale, so no dialog is
                // shown.
                if (requestId != activity.generation || activity.isDestroyed()) {
                    return;
                }
                new DialogBuilder(activity)
                        .setMessage(R.string.play_history_delete_failed)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                break;
            case 1:
                File historyFile = HudOverlayState.getStore(activity);
                // Holding the store lock keeps the read and the deletions consistent with other
                // code that takes the same lock.
                synchronized (HudOverlayState.historyLock) {
                    // delete the files of entries that are no longer retained
                    for (JSONObject entry : (ArrayList<JSONObject>) HudOverlayState.readHistory(historyFile)) {
                        if (!HudOverlayState.isRetained(entry, System.currentTimeMillis(),
                                HudOverlayState.retentionOf(entry))) {
                            // A failed deletion is ignored for that entry, so the remaining
                            // expired files are still removed.
                            try {
                                Files.deleteIfExists(
                                        HudOverlayState.sessionFile(historyFile, entry.getString("id")).toPath());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                activity.runOnUiThread(new HistoryTask(activity, requestId, 3));
                break;
            case 2:
                // busy is cleared before the staleness check, so a dropped result still never
                // leaves the activity marked busy.
                activity.busy = false;
                if (requestId != activity.generation || activity.isDestroyed()) {
                    return;
                }
                activity.updateActions(false);
                break;
            default:
                // Same ordering as action 2; a finishing activity is also skipped here, because
                // the list would be rebuilt for nothing.
                activity.busy = false;
                if (requestId != activity.generation || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                activity.showSessionList();
                break;
        }
    }
}
