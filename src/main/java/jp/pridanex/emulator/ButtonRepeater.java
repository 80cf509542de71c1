/*
 * Reports a held key to the keyboard view and reschedules itself on the button, which repeats the
 * key while the button is held.
 */
package jp.pridanex.emulator;

import android.widget.Button;

public final class ButtonRepeater implements Runnable {
    public final GameKeyboardView owner;
    public final Button button;

    public ButtonRepeater(GameKeyboardView owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public final void run() {
        // Each tick reports HELD rather than a new press.
        Marker state = KeyAction.INSTANCE;
        owner.onKeyPressed(state);
        // repeats every 70 ms until removed from the button's queue
        button.postDelayed(this, 70);
    }
}
