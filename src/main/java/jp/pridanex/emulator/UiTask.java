/*
 * Runs one of three actions that carry a size, chosen by kind. Kind 0 updates the backup progress
 * text, kind 1 refreshes the drivers page and shows a dialog with the size, and any other kind
 * applies the size as a preset.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.text.format.Formatter;
import android.widget.TextView;

public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long size;

    public UiTask(Object target, long size, int kind) {
        this.kind = kind;
        this.target = target;
        this.size = size;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BackupActivity activity = (BackupActivity) target;
                long size = this.size;
                // The update is dropped when the activity is destroyed or has no progress dialog
                // or progress text.
                if (activity.destroyed || activity.progressDialog == null) {
                    return;
                }
                TextView progressText = activity.progressText;
                if (progressText == null) {
                    return;
                }
                progressText.setText(activity.getString(2131559957, Formatter.formatFileSize(activity, size)));
                return;
            }
            case 1: {
                int flag = DriversActivity.DEFAULT_FLAG;
                Object[] args = new Object[1];
                DriversActivity activity = (DriversActivity) target;
                // The page is refreshed before the dialog opens, so the list behind it is already
                // current.
                activity.refreshPage(false);
                AlertDialog.Builder builder = new DialogBuilder(activity).setTitle(2131559784);
                args[0] = Formatter.formatFileSize(activity, size);
                builder.setMessage(activity.getString(2131559790, args)).setPositiveButton(android.R.string.ok, null).show();
                return;
            }
            default: {
                ((PerformanceBoostController) target).applyPreset(size);
            }
        }
    }
}
