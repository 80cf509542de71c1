/*
 * Cancelling the staging question of SafLaunchActivity, by its Cancel button or by leaving the
 * dialog, cancels the launch.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class StagingCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final SafLaunchActivity activity;
    public final int kind;

    public StagingCancelListener(SafLaunchActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.cancelLaunch();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelLaunch();
    }
}
