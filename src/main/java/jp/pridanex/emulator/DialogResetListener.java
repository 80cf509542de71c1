/*
 * Clears RemoteHost's pairing dialog and host ID when that dialog is dismissed. Modes 0 and 1 also
 * call notifyChanged on the shared RemoteHost instance so observers see the change. Any other mode
 * clears the two fields without notifying anyone.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class DialogResetListener implements DialogInterface.OnDismissListener {
    public final int mode;

    public DialogResetListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The dismissal arrives later than dismiss(); by then a newer request dialog may be the one shown.
        if (RemoteHost.pairingDialog != dialog) return;
        switch (this.mode) {
            case 0:
                // The static fields are cleared before notifying, so observers already see a null
                // host.
                RemoteHost.pairingDialog = null;
                RemoteHost.hostId = null;
                RemoteHost.instance.notifyChanged();
                return;
            case 1:
                RemoteHost.pairingDialog = null;
                RemoteHost.hostId = null;
                RemoteHost.instance.notifyChanged();
                return;
            default:
                RemoteHost.pairingDialog = null;
                RemoteHost.hostId = null;
                return;
        }
    }
}
