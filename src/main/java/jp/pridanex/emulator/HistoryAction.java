/*
 * Runs one of several HistoryActivity actions chosen by the action code: reload, confirm clearing
 * history, toggle live updates, go back, or, for any other code,
 * HistoryActivity.handleDefaultAction.
 */
package jp.pridanex.emulator;

import android.os.Handler;

public final class HistoryAction implements Runnable {

    public final int action;
    public final HistoryActivity activity;

    public HistoryAction(HistoryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
        default:
            HistoryActivity.handleDefaultAction(this.activity);
            break;
        case 0:
            this.activity.showSessionList();
            break;
        case 1:
            // No confirmation is offered while the activity is busy; the clear itself runs from
            // HistoryDialogClickListener mode 0.
            if (!this.activity.busy) {
                new DialogBuilder(this.activity).setMessage(R.string.clear_history_confirm).setPositiveButton(R.string.clear_history, new HistoryDialogClickListener(this.activity, 0)).setNegativeButton(android.R.string.cancel, null).show();
            }
            break;
        case 2:
            {
                HistoryActivity activity = this.activity;
                activity.liveFollow ^= true;
                activity.updateActions(false);
                Handler handler = activity.handler;
                PeriodicTask task = activity.refreshTask;
                // Any queued update is removed first so that repeated toggles never leave two
                // copies of the task posted.
                handler.removeCallbacks(task);
                // The task is restarted only while the activity is resumed, so enabling live
                // updates in the background waits for resume.
                if (activity.liveFollow && activity.resumed) {
                    handler.post(task);
                }
                break;
            }
        case 3:
            this.activity.onBackPressed();
        }
    }
}
