/*
 * Sends the netplay chat message when the keyboard's send action fires on a text field.
 */
package jp.pridanex.emulator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class NetplayEditorActionListener implements TextView.OnEditorActionListener {
    public final NetplayActivity activity;

    public NetplayEditorActionListener(NetplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other editor action returns false, so default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            this.activity.sendChat();
            return true;
        }
        return false;
    }
}
