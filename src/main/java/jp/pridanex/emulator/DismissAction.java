/*
 * Zero-argument callback that, depending on mode, either clears a ClearableState or resets a flag
 * and dismisses an AlertDialog.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

public final class DismissAction implements D.J_2 {
    public final int mode;
    public final Object owner;
    public final Object dialog;

    public DismissAction(int mode, Object owner, Object dialog) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void a() {
        switch (mode) {
            default -> {
                W1.p_2 flag = (W1.p_2) owner;
                flag.d = false;
                ((AlertDialog) dialog).dismiss();
            }
            case 0 -> {
                ClearableState clearable = (ClearableState) owner;
                // The comparison is by reference, so clear runs only while the state still holds
                // this exact dialog object; a newer value is left in place.
                if (clearable.state.getValue() == dialog) {
                    clearable.clear();
                }
            }
        }
    }
}
