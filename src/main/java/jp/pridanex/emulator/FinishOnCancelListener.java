/*
 * On dialog cancel, finishes the WindowedAppActivity it was created with; every action value,
 * including ones outside 0 to 3, leads to finish().
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final WindowedAppActivity activity;
    public final int action;

    public FinishOnCancelListener(WindowedAppActivity windowedAppActivity, int i) {
        this.action = i;
        this.activity = windowedAppActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int i = this.action;
        WindowedAppActivity context = this.activity;
        switch (i) {
            case 0:
                context.finish();
                return;
            case 1:
                context.finish();
                return;
            case 2:
                context.finish();
                return;
            case 3:
                context.finish();
                return;
            default:
                context.finish();
                return;
        }
    }
}
