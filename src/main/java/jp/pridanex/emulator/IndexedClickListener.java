/*
 * "Launch on TV" in the external-display offer: moves the screen to that display in TV layout.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class IndexedClickListener implements DialogInterface.OnClickListener {
    public final int displayId;
    public final int kind;
    public final TvDisplayController controller;

    public IndexedClickListener(int displayId, int kind, TvDisplayController controller) {
        this.displayId = displayId;
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.moveToDisplay(displayId, true);
    }
}
