/*
 * Follows one update download in its progress dialog. A staged download that no longer checks
 * out (state 1) starts a fresh download; progress (2) updates the message; a verified download
 * (3) goes to the installer; once the install session is committed (4) the system's confirmation
 * takes over and the dialog closes; a failure (5) closes it and shows the error.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.text.format.Formatter;

public final class DownloadProgressListener implements ResultCallback {
    public final int kind;
    public final AlertDialog dialog;
    public final ReleaseInfo info;
    public final DialogManager manager;

    public DownloadProgressListener(int kind, AlertDialog dialog, ReleaseInfo info, DialogManager manager) {
        this.kind = kind;
        this.dialog = dialog;
        this.info = info;
        this.manager = manager;
    }

    @Override
    public final void onResult(LoadResult2 result) {
        DialogManager manager = this.manager;
        AppUpdater helper = manager.helper;
        switch (result.status) {
            case 1:
                AppUpdater.downloadExecutor.execute(new DownloadRunnable(helper, info,
                        AppUpdater.cancelToken.get(), helper.generation.get()));
                return;
            case 2:
                dialog.setMessage(manager.activity.getString(R.string.update_download_progress,
                        Formatter.formatFileSize(manager.activity, result.elapsed),
                        Formatter.formatFileSize(manager.activity, info.apkSize)));
                return;
            default:
                DialogResultHandler.followInstall(manager, dialog, result);
        }
    }
}
