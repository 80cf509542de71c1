package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a room-creation request from the dialog's fields and sends it as the "create" command.
 * Any JSON failure shows "invalid_request" and sends nothing.
 */
public final class CreateRoomClickListener implements DialogInterface.OnClickListener {
    public final NetplayActivity activity;
    public final ArrayList rooms;
    public final OptionSelector visibilityOption;
    public final String sessionKey;
    public final EditText nameField;
    public final EditText passwordField;
    public final OptionSelector capacityOption;
    public final boolean showVisibility;
    public final OptionSelector visibilityChoice;

    public CreateRoomClickListener(NetplayActivity activity, ArrayList rooms, OptionSelector visibilityOption, String sessionKey, EditText nameField, EditText passwordField, OptionSelector capacityOption, boolean showVisibility, OptionSelector visibilityChoice) {
        this.activity = activity;
        this.rooms = rooms;
        this.visibilityOption = visibilityOption;
        this.sessionKey = sessionKey;
        this.nameField = nameField;
        this.passwordField = passwordField;
        this.capacityOption = capacityOption;
        this.showVisibility = showVisibility;
        this.visibilityChoice = visibilityChoice;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String sessionKey = this.sessionKey;
        EditText nameField = this.nameField;
        EditText passwordField = this.passwordField;
        OptionSelector capacityOption = this.capacityOption;
        OptionSelector visibilityChoice = this.visibilityChoice;
        int i = NetplayActivity.DEFAULT_FLAG;
        NetplayActivity activity = this.activity;
        JSONObject object = null;
        // The selected option's value indexes the rooms list, which picks the game entry.
        GameEntry entry = (GameEntry) rooms.get(visibilityOption.selectedIndex);
        try {
            // The title id becomes eight uppercase, zero-padded hex digits, so 0x41 gives
            // "00000041". The version is sent as an unsigned long, so -1 gives 4294967295.
            // Capacity is the selected option plus 2, so option 0 gives 2.
            object = NetplayActivity.jsonOf(sessionKey, "nonce").put("titleId", String.format(Locale.ROOT, "%08X", entry.titleId)).put("gameName", entry.name).put("gameVersion", Integer.toUnsignedLong(entry.version)).put("name", nameField.getText().toString()).put("password", passwordField.getText().toString()).put("capacity", capacityOption.selectedIndex + 2);
        } catch (JSONException ex) {
            activity.showError("invalid_request");
            return;
        }
        boolean showVis = this.showVisibility;
        String visibility;
        try {
            if (showVis) {
                // Choice 1 sends "friends" and any other value sends "public"; the field is added
                // only when visibility is shown.
                visibility = visibilityChoice.selectedIndex == 1 ? "friends" : "public";
                object.put("visibility", visibility);
            }
            // The password field is emptied before the request is sent.
            passwordField.setText("");
            activity.sendCommand("create", object);
            return;
        } catch (JSONException ex) {
        }
        // Reached only when adding visibility throws.
        activity.showError("invalid_request");
    }
}
