/*
 * Dialog buttons that only close their dialog, chosen by kind: 0 dismisses it (the
 * recommended-settings offer's "not now"), 1 cancels it so its cancel listener runs too (the
 * remote XUID prompt declines the pairing).
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class DialogClickListener5 implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener5(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 1) dialog.cancel();
        else dialog.dismiss();
    }
}
