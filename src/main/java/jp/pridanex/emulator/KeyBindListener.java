/*
 * Captures the next key press from one input device while a binding dialog is open. It stores a
 * preference that maps that key code to the chosen button code, runs the callback, and closes the
 * dialog.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

public final class KeyBindListener implements DialogInterface.OnKeyListener {
    public final int deviceId;
    public final SharedPreferences prefs;
    public final String keyPrefix;
    public final int keyIndex;
    public final EmulatorActionRunnable callback;
    public final AlertDialog dialog;

    public KeyBindListener(int deviceId, SharedPreferences prefs, String keyPrefix, int keyIndex,
                    EmulatorActionRunnable callback, AlertDialog dialog) {
        this.deviceId = deviceId;
        this.prefs = prefs;
        this.keyPrefix = keyPrefix;
        this.keyIndex = keyIndex;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogue, int keyCode, KeyEvent event) {
        // Events from other devices, key-up events and Back return false and pass through, so Back
        // still closes the dialog normally.
        if (event.getDeviceId() != deviceId
                || event.getAction() != KeyEvent.ACTION_DOWN
                || keyCode == KeyEvent.KEYCODE_BACK) return false;
        // The key code, not the button, forms the preference key; for example, key code 100 gives
        // keyPrefix + "key.100". Each physical key maps to one button, and binding another key to
        // the same button adds a second entry.
        prefs.edit().putInt(keyPrefix + "key." + keyCode, GameLibrary.BUTTON_CODES[keyIndex]).apply();
        callback.run();
        dialog.dismiss();
        return true;
    }
}
