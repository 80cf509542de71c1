/*
 * Routes a dialog button press to one of two targets, chosen by kind. Kind 0 treats target as a
 * ControlsActivity and id as a slot: choice 0 opens a document picker for import, and any other
 * choice runs an export. Any other kind treats target as a TvDisplayController and id as a display
 * id.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final int id;

    public DialogClickHandler(int id, int kind, Object target) { this.kind = kind; this.target = target; this.id = id; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int id = this.id;
        Object target = this.target;
        switch (kind) {
            case 0: {
                int i = ControlsActivity.DEFAULT_SLOT;
                ControlsActivity activity = (ControlsActivity)target;
                if (which == 0) {
                    // The slot is recorded before the picker opens so the later result for request
                    // 23001 can be matched to it. A launch failure resets the slot to -1 and shows
                    // the error.
                    activity.importSlot = id;
                    try {
                        activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*").putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/toml", "text/plain", "application/octet-stream"}), 23001);
                    } catch (Exception e) {
                        activity.importSlot = -1;
                        activity.showError(e);
                    }
                    return;
                }
                // Choice 2 passes true to the export callback; choice 1 and any other index pass
                // false.
                boolean twoSlot = which == 2;
                activity.getClass();
                activity.runWithProgress(true, new ControlsActionTask(activity, id, 2), new ControlsExportCallback(twoSlot, activity, id));
                return;
            }
            default: {
                TvDisplayController controller = (TvDisplayController)target;
                // The move happens only if all of these hold: this exact dialog is still the
                // controller's showing offer, the controller is not busy and is resumed, the
                // activity is alive, the flag file is absent, and the id is among the current
                // target displays. Otherwise the click does nothing.
                if (controller.offerDialog == dialog && controller.offerDialog.isShowing() && !controller.busy && controller.resumed) {
                    Activity activity = controller.activity;
                    if (!activity.isFinishing() && !activity.isDestroyed() && !controller.flagStore.dir.exists() && controller.targetDisplays().stream().anyMatch(new DisplayIdPredicate(id))) {
                        controller.moveToDisplay(id, true);
                    }
                }
                return;
            }
        }
    }
}
