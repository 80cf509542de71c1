/*
 * Runnable that records the given button as the rumble test activity's default button; every kind
 * does the same.
 */
package jp.pridanex.emulator;

import android.widget.Button;

public final class ButtonAssigner implements Runnable {
    public final int kind;
    public final RumbleTestActivity activity;
    public final Button button;

    public ButtonAssigner(RumbleTestActivity activity, Button button, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // This overwrites any earlier default, so the last runnable executed wins.
                activity.defaultButton = button;
                break;
            default:
                activity.defaultButton = button;
                break;
        }
    }
}
