/*
 * Cancels a pending launch when its dialog is cancelled. Mode 0 and every other mode do the same
 * thing, calling cancelLaunch on the activity.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class SafCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final SafLaunchActivity activity;

    public SafCancelListener(SafLaunchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        SafLaunchActivity safLaunchActivity = activity;
        switch (mode) {
            case 0:
                safLaunchActivity.cancelLaunch();
                break;
            default:
                safLaunchActivity.cancelLaunch();
                break;
        }
    }
}
