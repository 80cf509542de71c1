/*
 * Dialog button handler that hands a LayoutLoader for the index, target and name to the activity's
 * progress runner, with a kind 3 preference update handler.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class ControlsDialogClickListener implements DialogInterface.OnClickListener {
    public final ControlsActivity activity;
    public final int index;
    public final TouchLayout target;
    public final String name;

    public ControlsDialogClickListener(ControlsActivity activity, int index, TouchLayout target, String name) {
        this.activity = activity;
        this.index = index;
        this.target = target;
        this.name = name;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button on the dialog triggers the same load.
        activity.runWithProgress(false, new LayoutLoader(activity, index, target, name), new PreferenceUpdateHandler(activity, 3));
    }
}
