/*
 * One click listener class serves the display controller's dialogs; action chooses whether a click
 * declines the auto-prompt offer, moves to the activity's current display, or records a choice
 * from a list.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

/** Dispatches one of the display controller's dialog button actions. */
public final class DialogClickHandler2 implements DialogInterface.OnClickListener {

    public final int action;
    public final TvDisplayController owner;

    public DialogClickHandler2(TvDisplayController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (action) {
            case 0: {
                // Only the dialog still stored as offerDialog turns prompts off, so a click on a
                // replaced dialog is ignored.
                if (owner.offerDialog == dialog) owner.setAutoPrompts(false);
                break;
            }
            case 1:
                owner.moveToDisplay(TvDisplayController.getDisplayId(owner.activity), true);
                break;
            default:
                // which is 0 only for the first list item; dialog button constants are negative,
                // so a button press records false.
                owner.setAutoPrompts(which == 0);
                dialog.dismiss();
                break;
        }
    }
}
