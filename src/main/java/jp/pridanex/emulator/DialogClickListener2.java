/*
 * Dialog click listener for NetplayActivity whose action number decides what the typed text means.
 * 0 sends the raw text to the netplay service. 1 stores the trimmed text as the query and
 * refreshes. Any other value sends a friend_request with the trimmed text as username.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final NetplayActivity activity;
    public final EditText input;
    public final int action;

    public DialogClickListener2(NetplayActivity netplayActivity, EditText editText, int i) {
        this.action = i;
        this.activity = netplayActivity;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                NetplayActivity netplayActivity = this.activity;
                EditText editText = this.input;
                NetplayService netplayService = netplayActivity.service;
                // Nothing happens without a bound service, and a click is dropped while an action
                // is pending. readySent is set before the NetplayCommand is queued so that a
                // second click cannot queue another (the command resets it when done).
                if (netplayService != null) {
                    String text = editText.getText().toString();
                    if (!netplayService.readySent) {
                        netplayService.readySent = true;
                        netplayService.worker.execute(new NetplayCommand(netplayService, text, 0));
                    }
                }
                break;
            case 1:
                NetplayActivity netplayActivity2 = this.activity;
                netplayActivity2.searchQuery = this.input.getText().toString().trim();
                // The old status message is cleared before refresh so the new query's view starts
                // without it.
                netplayActivity2.roomsSnapshot = "";
                netplayActivity2.sessionUpdated();
                break;
            default:
                NetplayActivity netplayActivity3 = this.activity;
                netplayActivity3.sendCommand("friend_request", NetplayActivity.jsonOf(
this.input.getText().toString().trim(), "username"));
                break;
        }
    }
}
