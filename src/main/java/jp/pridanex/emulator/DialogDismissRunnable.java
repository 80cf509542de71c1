/*
 * Runnable that closes a dialog and reports an error through a MetadataController. Both modes do
 * the same thing.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogDismissRunnable implements Runnable {
    public final AlertDialog dialog;
    public final AtomicBoolean cancelled;
    public final MetadataController owner;
    public final Exception error;
    public final int mode;

    public DialogDismissRunnable(MetadataController owner, AtomicBoolean cancelled,
            AlertDialog dialog, Exception error, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.cancelled = cancelled;
        this.dialog = dialog;
        this.error = error;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                MetadataController owner = this.owner;
                // Skipped when the controller is no longer active or the operation was cancelled.
                // In that case the dialog is neither dismissed here nor followed by an error
                // message.
                if (!owner.isActive() || this.cancelled.get()) return;
                this.dialog.dismiss();
                owner.showError(this.error);
                return;
            default:
                MetadataController owner2 = this.owner;
                if (!owner2.isActive() || this.cancelled.get()) return;
                this.dialog.dismiss();
                owner2.showError(this.error);
                return;
        }
    }
}
