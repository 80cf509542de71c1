/*
 * Cancels a running install from its progress dialog. It sets the shared cancelled flag, tells the
 * native side through the handle, and disables the dialog button with id -2 so it cannot be
 * pressed again.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ProgressInstallClickListener implements View.OnClickListener {
    /**
     * Shared with whoever created the listener, so they can see the cancel request.
     */
    public final AtomicBoolean cancelled;
    public final long handle;
    public final AlertDialog dialog;
    public ProgressInstallClickListener(long handle, AlertDialog dialog, AtomicBoolean cancelled) {
        this.cancelled = cancelled;
        this.handle = handle;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        this.cancelled.set(true);
        AndroidTools.installProgressNative(this.handle, true);
        this.dialog.getButton(-2).setEnabled(false);
    }
}
