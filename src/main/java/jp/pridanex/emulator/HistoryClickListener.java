/*
 * A single click listener serves three HistoryActivity buttons, and kind picks the action. Kind 0
 * resets logIndex to -1 and reloads the logs. Kind 1 opens the "logs" folder, but does nothing
 * while the activity is busy. Any other kind queues a HistoryLoadTask on the activity's executor.
 */
package jp.pridanex.emulator;

import android.view.View;

public final class HistoryClickListener implements View.OnClickListener {
    public final int kind;
    public final HistoryActivity activity;

    public HistoryClickListener(HistoryActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                HistoryActivity historyActivity = this.activity;
                historyActivity.logIndex = -1;
                historyActivity.loadLog();
                return;
            }
            case 1: {
                HistoryActivity historyActivity = this.activity;
                if (historyActivity.busy) {
                    return;
                }
                XeniaDocumentsProvider.openFolder(historyActivity, "logs");
                return;
            }
            default: {
                HistoryActivity historyActivity = this.activity;
                // The generation and sessionId are read at click time and passed into the task,
                // which carries those values even if the activity changes them later.
                int generation = historyActivity.generation;
                String sessionId = historyActivity.sessionId;
                HistoryLoadTask task = new HistoryLoadTask(historyActivity, sessionId, generation, 0);
                historyActivity.executor.execute(task);
                return;
            }
        }
    }
}
