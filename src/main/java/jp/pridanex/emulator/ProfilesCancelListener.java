/*
 * Forwards a dialog cancel to AndroidProfiles.onDialogCancelled and does not use the
 * DialogInterface argument.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class ProfilesCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final AndroidProfiles profiles;

    public ProfilesCancelListener(AndroidProfiles profiles, int mode) {
        this.mode = mode;
        this.profiles = profiles;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Every mode, including values other than 0 and 1, makes the same call, so mode has no
        // effect on behavior.
        switch (mode) {
            case 0 -> {
                AndroidProfiles target = profiles;
                target.onDialogCancelled();
            }
            case 1 -> {
                AndroidProfiles target = profiles;
                target.onDialogCancelled();
            }
            default -> {
                AndroidProfiles target = profiles;
                target.onDialogCancelled();
            }
        }
    }
}
