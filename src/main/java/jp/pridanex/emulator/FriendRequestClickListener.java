/*
 * Handles a button press on a friend-request dialog by sending a netplay command for that request:
 * kind 0 accepts the request and any other kind declines it.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

import org.json.JSONObject;

public final class FriendRequestClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the command: 0 sends friend_accept, and every other value sends friend_decline.
     */
    public final int kind;
    public final NetplayActivity activity;
    public final JSONObject request;

    public FriendRequestClickListener(NetplayActivity netplayActivity, JSONObject jSONObject, int i) {
        this.kind = i;
        this.activity = netplayActivity;
        this.request = jSONObject;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        NetplayActivity netplayActivity = this.activity;
        JSONObject jSONObject = this.request;
        switch (this.kind) {
            case 0:
                int i2 = NetplayActivity.DEFAULT_FLAG;
                // The payload is built by NetplayActivity.jsonOf from the request's uid and
                // "target"; optString gives an empty string when uid is missing.
                netplayActivity.sendCommand("friend_accept", NetplayActivity.jsonOf(jSONObject.optString("uid"), "target"));
                return;
            default:
                int i3 = NetplayActivity.DEFAULT_FLAG;
                netplayActivity.sendCommand("friend_decline", NetplayActivity.jsonOf(jSONObject.optString("uid"), "target"));
                return;
        }
    }
}
