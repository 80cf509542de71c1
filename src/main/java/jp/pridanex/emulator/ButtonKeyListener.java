/*
 * Turns a confirm key into a click on one button. Mode 0 accepts D-pad center, Enter, numpad Enter
 * and gamepad A, while any other mode accepts only gamepad A.
 */
package jp.pridanex.emulator;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public final class ButtonKeyListener implements View.OnKeyListener {

    public final Button button;

    public final int mode;

    public ButtonKeyListener(Button button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.mode) {
            case 0: {
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        // Matching keys are consumed on both down and up, so the view does not act
                        // on them as well. The click fires only on the up event, which gives one
                        // click per press even when the down event repeats.
                        handled = true;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            button.performClick();
                        }
                        break;
                }
                // Keys outside the list return false and go on to normal handling.
                return handled;
            }

            default: {
                boolean handled = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_A:
                        handled = true;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            button.performClick();
                        }
                        break;
                }
                return handled;
            }

        }
    }

}
