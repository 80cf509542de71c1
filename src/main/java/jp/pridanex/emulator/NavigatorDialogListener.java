/*
 * Buttons of the dialog the settings dashboard shows after its settings were reset
 * (DispatchRunnable5 9): mode 1 recreates the hosting activity at once so every page shows the
 * reset values; any other mode leaves it as it is.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class NavigatorDialogListener implements DialogInterface.OnClickListener {
    public final SettingsNavigator navigator;
    public final int mode;

    public NavigatorDialogListener(SettingsNavigator navigator, int mode) {
        this.navigator = navigator;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 1 && navigator.isActive() && !navigator.activity.isFinishing()) {
            navigator.activity.recreate();
        }
    }
}
