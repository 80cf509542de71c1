/*
 * Selects one of two jobs by kind and always ends by handing work to the activity's UI thread.
 * Kind 0 discards the backup transaction, releases the lock, then posts a DeferredUiAction
 * carrying the success flag. Other kinds show an error dialog built from the exception payload.
 * The payload's type depends on kind, so the caller must pair the two correctly.
 */
package jp.pridanex.emulator;

import android.util.Log;

import java.io.IOException;

/** Kind 0 runs startup recovery, closes the held resource and reports the outcome
    on the UI thread; any other kind shows an error dialog for the given exception. */
public final class StartupRecovery implements Runnable {
    public final int kind;
    public final WindowedAppActivity activity;
    public final Object payload;

    public StartupRecovery(WindowedAppActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WindowedAppActivity activity = this.activity;
                // For kind 0 the payload must be a ResourceLock, or this cast throws
                // ClassCastException.
                ResourceLock lock = (ResourceLock)this.payload;
                boolean ok = true;
                try {
                    SettingsTransfer.prepare(activity);
                } catch (IOException e) {
                    Log.w("Transfers", "Startup recovery failed");
                    ok = false;
                } finally {
                    // The finally block releases the lock even when recovery fails or throws
                    // unchecked. Errors from close are swallowed and never change ok.
                    try {
                        lock.close();
                    } catch (RuntimeException e) {}
                }
                // ok is false only when SettingsTransfer.prepare threw IOException. A
                // RuntimeException skips this post but still closes the lock first.
                activity.runOnUiThread(new DeferredUiAction(activity, ok, 5));
                return;
            default:
                activity = this.activity;
                // No dialog is shown for an activity that is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    IOException e = (IOException)this.payload;
                    // The message is the fixed recovery-failed text plus the described error on a
                    // new line. The exit button and cancelling both use kind-1 listeners bound to
                    // the activity, so the dialog offers no other way out.
                    new DialogBuilder(activity)
                        .setTitle(R.string.error_title)
                        .setMessage(activity.getString(R.string.startup_recovery_failed) + "\n" + DialogUtils.describeError(activity, e))
                        .setPositiveButton(R.string.button_exit, new FinishOnClickListener(activity, 1))
                        .setOnCancelListener(new FinishOnCancelListener(activity, 1))
                        .show();
                }
                return;
        }
    }
}
