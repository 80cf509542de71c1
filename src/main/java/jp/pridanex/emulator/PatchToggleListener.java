/*
 * Dialog click handler that calls ConnectionManager.completePairing on target.a, passing true for
 * every mode except 0 and false for mode 0. The clicked button index is ignored.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class PatchToggleListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final G1.w_2 patch;

    public PatchToggleListener(G1.w_2 reference, int i) {
        mode = i;
        patch = reference;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        G1.w_2 target = patch;
        switch (mode) {
            default: {
                RemoteHost connectionManager = RemoteHost.instance;
                RemoteHost.completePairing(target.a, true);
                return;
            }
            case 0: {
                RemoteHost connectionManager2 = RemoteHost.instance;
                RemoteHost.completePairing(target.a, false);
                return;
            }
        }
    }
}
