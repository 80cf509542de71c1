/*
 * Dialog click handler that ignores which button was pressed. Mode 0 sets the static
 * UpdateNotifier.suppressed flag, and any other mode calls notifyChanged on RemoteHost.instance.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogChoiceListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            default -> {
                RemoteHost host = RemoteHost.instance;
                host.notifyChanged();
            }
            case 0 -> {
                UpdateNotifier.suppressed = true;
            }
        }
    }
}
