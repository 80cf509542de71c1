/*
 * Click handler for a kick confirmation in the netplay screen. It sends a "kick" command whose
 * JSON is built by NetplayActivity.jsonOf from the player and the key "target".
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class KickDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final NetplayActivity activity;
    public final String player;

    public KickDialogListener(NetplayActivity netplayActivity, String string, int n) {
        this.mode = n;
        this.activity = netplayActivity;
        this.player = string;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
        String string = this.player;
        NetplayActivity netplayActivity = this.activity;
        // Mode 0 and every other mode send the same command, so mode does not change what a click
        // does.
        switch (this.mode) {
            default: {
                n = NetplayActivity.DEFAULT_FLAG;
                netplayActivity.sendCommand("kick", NetplayActivity.jsonOf(string, "target"));
                break;
            }
            case 0: {
                n = NetplayActivity.DEFAULT_FLAG;
                netplayActivity.getClass();
                netplayActivity.sendCommand("kick", NetplayActivity.jsonOf(string, "target"));
            }
        }
    }
}
