/*
 * Runs one step of a transfer flow in the tools activity, chosen by kind. Kind 0 shows a
 * confirmation with the sizes, whose positive button hands off to DialogClickListener4. Kind 1
 * commits the transfer, refreshes state and posts kind 2 to the UI thread. Kind 2 shows the result
 * dialog.
 */
package jp.pridanex.emulator;

import android.text.format.Formatter;

public final class ToolsTask implements Runnable {
    public final int kind;
    public final ToolsActivity activity;
    public final ListHolder info;

    public ToolsTask(ToolsActivity activity, ListHolder info, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void run() {
        int flag = ToolsActivity.DEFAULT_FLAG;
        ListHolder info = this.info;
        ToolsActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Nothing is shown once the activity is finishing or destroyed, so no dialog is
                // attached to a dead window.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The checking flag and status text are cleared before the confirmation opens.
                activity.checkingTransfer = false;
                activity.statusText.setText("");
                // info.stamp is formatted as a file size and info.size is shown as given.
                new DialogBuilder(activity).setTitle(2131559769).setMessage(activity.getString(2131559772, Formatter.formatFileSize(activity, info.stamp), info.size) + "\n\n" + activity.getString(2131559773)).setPositiveButton(2131559771, new DialogClickListener4(28, activity, info)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 1:
                try {
                    // If commitTransfer throws, state is not refreshed and no result dialog
                    // appears; the exception goes to showError.
                    AppStorage.commitTransfer(activity, info);
                    activity.refresh();
                    // runOnUiThread makes the result dialog get built on the UI thread.
                    activity.runOnUiThread(new ToolsTask(activity, info, 2));
                    return;
                } catch (Exception ex) {
                    activity.showError(ex);
                    return;
                }
            default:
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The result dialog shows the formatted info.stamp and has only an OK button.
                new DialogBuilder(activity).setTitle(2131559769).setMessage(activity.getString(2131559776, Formatter.formatFileSize(activity, info.stamp))).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
