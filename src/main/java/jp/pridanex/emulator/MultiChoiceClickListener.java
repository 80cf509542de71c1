/*
 * Click handler for a multi-choice dialog that passes the dialog, label and checked states to
 * UpdateNotifier.dismissAndRun, together with a SettingsApplyTask over items. The two kinds differ
 * only in the task's mode, 0 or 1, and in the message resource passed along.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public final class MultiChoiceClickListener implements View.OnClickListener {
    public MultiChoiceClickListener(UpdateNotifier owner, AlertDialog dialog, TextView label,
                             boolean[] checked, ArrayList items, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
        this.label = label;
        this.checked = checked;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        SettingsApplyTask command;
        UpdateNotifier notifier;

        switch (this.kind) {
            case 0:
                notifier = this.owner;
                notifier.getClass();
                command = new SettingsApplyTask(notifier, this.items, 0);
                notifier.dismissAndRun(this.dialog, this.label, this.checked, command, 2131559312);
                break;
            default:
                notifier = this.owner;
                notifier.getClass();
                command = new SettingsApplyTask(notifier, this.items, 1);
                notifier.dismissAndRun(this.dialog, this.label, this.checked, command, 2131559307);
        }
    }

    public final UpdateNotifier owner;
    public final int kind;
    public final AlertDialog dialog;
    public final TextView label;
    /**
     * checked is held by reference, so selections changed after construction are visible when the
     * click runs.
     */
    public final boolean[] checked;
    public final ArrayList items;
}
