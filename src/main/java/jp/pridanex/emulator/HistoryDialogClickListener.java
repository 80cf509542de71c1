package jp.pridanex.emulator;

import android.content.DialogInterface;

/**
 * Dialog actions for HistoryActivity, selected by mode. Modes 0 and 1 set busy, update the action
 * buttons and queue a background task that captures the current generation. Mode 1 also passes
 * sessionId and makes back depend on a HistoryIdleSupplier. Other modes store the chosen log
 * position, dismiss the dialog and load that log.
 */
public final class HistoryDialogClickListener implements DialogInterface.OnClickListener {
    public final HistoryActivity activity;
    public final int mode;

    public HistoryDialogClickListener(final HistoryActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface di, final int which) {
        final HistoryActivity hca = activity;
        switch (mode) {
        case 0:
            hca.busy = true;
            hca.updateActions(true);
            final HistoryTask task = new HistoryTask(hca, hca.generation, 1);
            hca.executor.execute(task);
            break;
        case 1:
            hca.busy = true;
            hca.sheet.backEnabled = new HistoryIdleSupplier(hca, 0);
            hca.updateActions(false);
            final HistoryLoadTask loadTask = new HistoryLoadTask(hca,
                    hca.sessionId, hca.generation, 1);
            hca.executor.execute(loadTask);
            break;
        default:
            // which is the list position chosen, and it is stored before loadLog reads logIndex.
            hca.logIndex = which;
            di.dismiss();
            hca.loadLog();
            break;
        }
    }
}
