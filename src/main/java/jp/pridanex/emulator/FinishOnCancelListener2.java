/*
 * Every kind, 0, 1 or any other, runs the same finish call, so kind only tells instances apart;
 * the activity finishes on cancel but not on a plain dismiss.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.DialogInterface;

/** Finishes the emulator activity when a dialog is cancelled. */
public final class FinishOnCancelListener2 implements DialogInterface.OnCancelListener {
    public final int kind;
    public final EmulatorActivity activity;

    public FinishOnCancelListener2(EmulatorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Activity activity = this.activity;
        switch (kind) {
            case 0:
                activity.finish();
                return;

            case 1:
                activity.finish();
                return;

            default:
                activity.finish();
        }
    }
}
