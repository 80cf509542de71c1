/*
 * Forwards a dialog cancel to cancelListener when one is set. Otherwise it reports the cancel to
 * clickListener as a press of the negative button, so dismissing the dialog acts like choosing its
 * negative option.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class ChainedCancelListener implements android.content.DialogInterface.OnCancelListener {
    public final android.content.DialogInterface.OnCancelListener cancelListener;
    public final android.content.DialogInterface.OnClickListener clickListener;

    public ChainedCancelListener(
            final android.content.DialogInterface.OnCancelListener cancelListener,
            final android.content.DialogInterface.OnClickListener clickListener
    ) {
        this.cancelListener = cancelListener;
        this.clickListener = clickListener;
    }

    @Override
    public final void onCancel(
            DialogInterface dialog
    ) {
        final DialogInterface.OnCancelListener listener = this.cancelListener;

        // A set cancelListener takes priority and clickListener is then never called. With both
        // null, the cancel is ignored.
        if (listener != null) {
            listener.onCancel(dialog);
        } else {
            if (this.clickListener != null) {
                this.clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }
}
