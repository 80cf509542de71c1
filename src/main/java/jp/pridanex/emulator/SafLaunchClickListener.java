/*
 * Dialog click handler bound to a SafLaunchActivity. Whichever button index arrives, every mode
 * ends the launch through cancelLaunch.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class SafLaunchClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SafLaunchActivity activity;

    public SafLaunchClickListener(SafLaunchActivity safLaunchActivity, int i) {
        mode = i;
        activity = safLaunchActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int unused = SafLaunchActivity.DEFAULT_STATE;
        // Mode 0 and every other mode take the same path, so the stored mode does not change the
        // outcome.
        switch (mode) {
            default:
                activity.cancelLaunch();
                return;
            case 0:
                activity.cancelLaunch();
                return;
        }

    }
}
