/*
 * On any dialog cancel, calls notifyChanged on the shared RemoteHost.instance and ignores the
 * dialog passed in.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class RemoteCancelListener implements DialogInterface.OnCancelListener {
    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        RemoteHost.instance.notifyChanged();
    }
}
