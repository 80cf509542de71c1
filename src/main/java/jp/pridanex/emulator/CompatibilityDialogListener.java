/*
 * Turns a click in one of the compatibility screen's dialogs into a task that the activity runs.
 * The kind given at construction picks which task is built, so one listener class serves several
 * buttons.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

/// Handles the button actions of the compatibility screen's dialogs.
///
/// The kind selects which task is handed to the activity when a button is
/// clicked.
public final class CompatibilityDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final CompatibilityActivity activity;

    /// Creates the listener for one compatibility-dialog button action.
    public CompatibilityDialogListener(CompatibilityActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /// Runs the task that belongs to this listener's kind.
    ///
    /// The last kind also dismisses the dialog and passes the clicked item on.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CompatibilityActivity activity = this.activity;
        switch (this.kind) {
            // Kinds 0 and 2 wrap their CompatibilityTask in a ChainedTask of mode 6, while kind 1
            // hands its CompatibilityTask over without a wrapper.
            case 0 -> activity.runTask(new TaskRunner(6, activity, new CompatibilityTask(activity, 3)));
            case 1 -> activity.runTask(new CompatibilityTask(activity, 2));
            case 2 -> activity.runTask(
                            new TaskRunner(6, activity, new CompatibilityTask(activity, 4)));
            // Every kind other than 0, 1 and 2 lands here. For a list dialog, which is the clicked
            // item's index, and it is passed unchanged to SelectionTask after the dialog is
            // closed.
            default -> {
                dialog.dismiss();
                activity.runTask(new SettingsTask(which, activity));
            }
        }
    }

}
