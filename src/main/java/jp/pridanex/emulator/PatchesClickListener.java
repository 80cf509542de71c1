/*
 * Handles the patches screen's buttons, with code choosing the action. Code 0 opens the content
 * settings screen for "content.patches", code 1 asks for a custom checksum in a dialog, and any
 * other code starts a refresh. The settings and checksum actions are ignored while the activity
 * reports loading.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/** Click handler for the patches screen's buttons; code selects the action. */
public final class PatchesClickListener implements View.OnClickListener {
    public final PatchesActivity activity;
    public final int code;
    public PatchesClickListener(PatchesActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }
    @Override public final void onClick(View view) {
        PatchesActivity activity = this.activity;
        if (code != 0) {
            if (code == 1) {
                if (activity.loading) return;
                EditText input = new EditText(activity);
                input.setSingleLine(true);
                input.setHint(R.string.patches_custom_hint);
                SettingsTransfer.styleEditText(input);
                AlertDialog dialog = new DialogBuilder(activity)
                        .setTitle(R.string.patches_custom).setMessage(R.string.patches_custom_message)
                        .setView(input).setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null).create();
                // The OK handler is attached after show because only then does getButton return
                // the button. Replacing the listener means a tap no longer closes the dialog
                // automatically, so confirmCustomChecksum gets the dialog and decides when to
                // close it. A null text is sent as an empty string, and any other text is trimmed.
                dialog.setOnShowListener(dialogInterface -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(button -> activity.confirmCustomChecksum(
                                input.getText() == null ? "" : input.getText().toString().trim(), dialog)));
                dialog.show();
                return;
            }
            int s = PatchesActivity.CODE_NONE;
            activity.startRefresh(true);
            return;
        }
        if (activity.loading) return;
        activity.startActivity(EmulatorUtils2.buildContentSettingsIntent(
                activity, activity.getIntent(), 0, 0, 0, "content.patches"));
    }
}
