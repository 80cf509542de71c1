/*
 * Reports an exception on an EmulatorActivity. Type 0 shows a toast with the described error, and
 * any other type shows a dialog with the same description. The dialog's button and its cancel each
 * go to a listener bound to the activity.
 */
package jp.pridanex.emulator;

import android.widget.Toast;

public final class ExceptionNotifier implements Runnable {
    public final EmulatorActivity activity;
    public final Exception exception;
    public final int type;

    public ExceptionNotifier(EmulatorActivity emulatorActivity, Exception exception, int i) {
        this.type = i;
        this.activity = emulatorActivity;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // Passed to makeText as the toast duration.
        int i = 1;
        Exception exception = this.exception;
        EmulatorActivity emulatorActivity = this.activity;
        switch (this.type) {
            case 0:
                Toast.makeText(emulatorActivity, emulatorActivity.getString(2131559060, DialogUtils.describeError(emulatorActivity, exception)), i).show();
                return;
            default:
                new DialogBuilder(emulatorActivity).setTitle(2131558435).setMessage(DialogUtils.describeError(emulatorActivity, exception)).setPositiveButton(2131558424, new EmulatorDialogClickListener2(emulatorActivity, 0)).setOnCancelListener(new FinishOnCancelListener2(emulatorActivity, 0)).show();
                return;
        }
    }
}
