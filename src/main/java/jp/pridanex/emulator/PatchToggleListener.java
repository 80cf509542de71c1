/*
 * Dialog click handler that calls ConnectionManager.completePairing on target.a, passing true for
 * every mode except 0 and false for mode 0. The clicked button index is ignored.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class PatchToggleListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final remote.PairingRequest patch;

    public PatchToggleListener(remote.PairingRequest reference, int i) {
        mode = i;
        patch = reference;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        remote.PairingRequest target = patch;
        switch (mode) {
            default: {
                RemoteHost connectionManager = RemoteHost.instance;
                RemoteHost.completePairing(target.id, true);
                return;
            }
            case 0: {
                RemoteHost connectionManager2 = RemoteHost.instance;
                RemoteHost.completePairing(target.id, false);

                return;
            }
        }
    }
}
