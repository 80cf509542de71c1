/*
 * On a dialog click, starts a SettingsTask2 for the loaded shortcuts digest, using the
 * flag chosen when the listener was made. Which button was pressed is ignored.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class ShortcutClickListener implements DialogInterface.OnClickListener {
    public final ControllerShortcutsActivity activity;
    public final boolean flag;
    public ShortcutClickListener(ControllerShortcutsActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ControllerShortcutsActivity activity = this.activity;
        boolean flag = this.flag;
        activity.runJob(new SettingsTask2(activity, flag, activity.lookup.errorMessage));
    }
}
