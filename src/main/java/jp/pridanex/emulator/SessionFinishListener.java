/*
 * Dialog button listener that finishes the SessionActivity stored as its PeriodicTask's target.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class SessionFinishListener implements DialogInterface.OnClickListener {
    public final PeriodicTask task;
    public final int mode;

    public SessionFinishListener(PeriodicTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The cast requires a task built with kind 5, whose target is a SessionActivity.
        var sessionActivity = (SessionActivity) task.target;
        sessionActivity.finish();
    }
}
