/*
 * Forwards a dialog button click to owner.dismissAndRun with the dialog, label, checked array,
 * callback and index captured at construction.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

public final class MultiChoiceClickListener2 implements DialogInterface.OnClickListener {
    public final UpdateNotifier owner;
    public final AlertDialog dialog;
    public final TextView label;
    /**
     * The array is stored, not copied, so dismissAndRun sees the checks as they stand at click
     * time.
     */
    public final boolean[] checked;
    public final ActionCallback items;
    public final int index;

    /**
     * Constructor parameters come in a different order from the fields: the index is first and the
     * owner is fifth.
     */
    public MultiChoiceClickListener2(int i, AlertDialog alertDialog, TextView textView, ActionCallback actionCallback, UpdateNotifier updateNotifier, boolean[] zArr) {
        this.owner = updateNotifier;
        this.dialog = alertDialog;
        this.label = textView;
        this.checked = zArr;
        this.items = actionCallback;
        this.index = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        boolean[] zArr = this.checked;
        ActionCallback actionCallback = this.items;
        int i5 = this.index;
        this.owner.dismissAndRun(this.dialog, this.label, zArr, actionCallback, i5);
    }
}
