/*
 * Dialog buttons chosen by kind: 1 is the backup progress dialog's cancel (stops the running
 * transfer), 2 closes the controller-shortcuts screen after its bindings failed to load, and 8 is
 * a pick in the library's view-mode list.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class CancelClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public CancelClickListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                ((BackupActivity) target).disposed.set(true);
                return;
            case 2:
                ((ControllerShortcutsActivity) target).finish();
                return;
            default:
                new DialogClickListener6(8, target).onClick(dialog, which);
        }
    }
}
