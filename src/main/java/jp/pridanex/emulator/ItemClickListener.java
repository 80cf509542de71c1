/*
 * Runs the Runnable stored at the clicked position, so the list must hold Runnables in the same
 * order as the dialog's entries.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class ItemClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ArrayList items;

    public ItemClickListener(int kind, ArrayList items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList items = this.items;
        // Both kinds behave the same. An out-of-range position makes ArrayList.get throw.
        switch (this.kind) {
            case 0:
                ((Runnable)items.get(which)).run();
                return;
            default:
                ((Runnable)items.get(which)).run();
                return;
        }
    }
}
