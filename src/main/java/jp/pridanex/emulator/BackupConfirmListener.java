/*
 * Confirms a backup transfer from a dialog: it marks the activity as closed, then starts the
 * transfer with the stored task and overwrite choice.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class BackupConfirmListener implements DialogInterface.OnClickListener {
    public final BackupActivity activity;
    public final LoadResult task;
    public final boolean overwrite;
    public BackupConfirmListener(BackupActivity host, LoadResult runnable, boolean replace) {
        this.activity = host;
        this.task = runnable;
        this.overwrite = replace;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BackupActivity owner = this.activity;
        owner.closed = true;
        // SettingsTask2 gets the task and overwrite flag with mode 0, and BackupWorker with mode 6
        // is passed alongside it.
        owner.runTransfer(new SettingsTask2(owner, this.task, this.overwrite, 0), new BackupWorker(owner, 6));
    }
}
