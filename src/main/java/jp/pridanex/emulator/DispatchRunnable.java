/*
 * Runs one of three actions on a GameKeyboardView, chosen by `kind`. 0 clicks the button of the
 * key at `selectedIndex`, 1 sends KeyAction, and any other value sends CancelAction.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;

public final class DispatchRunnable implements Runnable {

    public final int kind;

    public final GameKeyboardView owner;

    public DispatchRunnable(GameKeyboardView owner, int i) {

        this.kind = i;

        this.owner = owner;

    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GameKeyboardView owner = this.owner;
                ArrayList keys = owner.keys;
                FocusTarget target = (FocusTarget)J1.o_2.d0(owner.selectedIndex, keys);
                // A null lookup result means no key is clicked.
                if (target != null) {
                    target.button.performClick();
                    return;
                }
                return;

            case 1:
                this.owner.onKeyPressed(KeyAction.INSTANCE);
                return;

            default:
                this.owner.onKeyPressed(CancelAction.INSTANCE);
                return;
        }
    }
}
