/*
 * Applies a choice from the controls menu's single-choice dialogs (ControlsDialogSupplier) and
 * saves it, then rebuilds the menu. Mode 2: haptic transport (0 Android, 1 SDL, 2 SDL with evdev).
 * Mode 1: the touch layout slot; globally the chosen slot, for a title row 0 (Global) removes the
 * title's own slot and row n selects slot n - 1. Mode 0: landscape or portrait (native touch),
 * stored as ControlsActionTask mode 3 stores it.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

import org.json.JSONException;

public final class DialogChoiceListener2 implements DialogInterface.OnClickListener {
    public final ControlsActivity activity;
    public final int mode;

    public DialogChoiceListener2(ControlsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ControlsActivity activity = this.activity;
        try {
            switch (mode) {
                case 2:
                    activity.preferences.settings.put("rumbleTransport", Math.max(0, Math.min(2, which)));
                    break;
                case 1: {
                    long titleId = activity.getSlotExtra();
                    if (titleId == 0L) {
                        activity.preferences.settings.put("slot", Math.max(0, Math.min(1, which)));
                    } else {
                        activity.preferences.setGameSlot(titleId, which == 0 ? null : Integer.valueOf(which - 1));
                    }
                    break;
                }
                default:
                    new ControlsActionTask(activity, which, 3).a();
                    break;
            }
        } catch (JSONException e) {
            dialog.dismiss();
            activity.showError(e);
            return;
        }
        dialog.dismiss();
        if (activity.reloadPreferences()) {
            activity.showMainMenu();
        }
    }
}
