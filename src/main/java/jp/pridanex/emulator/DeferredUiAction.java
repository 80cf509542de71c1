/*
 * Runnable that carries one deferred UI step, chosen by kind, and applies it to target, with flag
 * as the single outcome bit. Each kind casts target to a different type, so the kind and target
 * passed to the constructor must match. Kind 0 expects a DriverStore whose secondary is an
 * AndroidPerformance, 1 AndroidProfiles, 2 CompatibilityRecorder, 3 EmulatorActivity and 4
 * PlayerAccountActivity; any other kind expects a WindowedAppActivity. A mismatch shows up only
 * when run executes, as a ClassCastException.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class DeferredUiAction implements Runnable {
    public final Object target;
    public final boolean flag;
    /**
     * Selects the branch in run; any value outside 0 to 4 takes the default branch.
     */
    public final int kind;

    public DeferredUiAction(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                AndroidPerformance receiver = (AndroidPerformance) ((DriverStore) target).second;
                // The toast appears only while presetState is nonzero, and flag picks which of two
                // messages it shows.
                if (receiver.presetState.get() != 0) {
                    Activity activity;

                    activity = receiver.activity;
                    // Avoids showing UI for an activity that has already ended by the time this
                    // runnable executes.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        Toast.makeText(activity, flag ? 2131559425 : 2131559426, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 1:
                AndroidProfiles profiles = (AndroidProfiles) target;

                // When flag is true the stored pendingAction runs directly; when false a message
                // dialog is shown, with OK and cancel both handled by listeners built on profiles.
                if (flag) {
                    profiles.pendingAction.run();
                } else {
                    profiles.getClass();
                    new DialogBuilder(profiles.activity)
                            .setMessage(2131559170)
                            .setPositiveButton(android.R.string.ok, new ProfileClickListener(profiles,2))
                            .setOnCancelListener(new ProfilesCancelListener(profiles,1))
                            .show();
                }
                break;
            case 2:
                CompatibilityRecorder qualityRecorder = (CompatibilityRecorder) target;

                qualityRecorder.getClass();

                // Any exception from complete or from the broadcast is swallowed, so a failed
                // report never escapes run.
                try {
                    qualityRecorder.finishSession(flag);
                    if (flag) {
                        Context context = qualityRecorder.appContext;
                        // setPackage limits the broadcast to this app's own package.
                        Intent intent = new Intent(DialogUtils.getCompatibilityFinishedAction(context)).setPackage(context.getPackageName());

                        context.sendBroadcast(intent);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 3:
                EmulatorActivity activity1 = (EmulatorActivity) target;

                // checkInProgress is cleared before the finishing check, so it resets even when no
                // toast can be shown; the toast appears only when flag is false.
                activity1.checkInProgress = false;
                if (!flag && !activity1.isFinishing() && !activity1.isDestroyed())
                    Toast.makeText(activity1, 2131559284, Toast.LENGTH_LONG).show();
                break;
            case 4:
                PlayerAccountActivity activity2 = (PlayerAccountActivity)target;
                // Unlike case 3, a finishing or destroyed activity skips the whole step, so busy
                // stays set and the view is not refreshed.
                if (activity2.isFinishing() || activity2.isDestroyed()) break;

                activity2.busy = false;
                activity2.refreshAccountView();
                if (flag) {
                    new DialogBuilder(activity2)
                            .setMessage(2131558463)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                break;
            default:
                WindowedAppActivity activity = (WindowedAppActivity)target;

                // flag picks the dialog message, and OK and cancel both go to listeners built on
                // the activity.
                if (activity.isFinishing() || activity.isDestroyed()) break;
                new DialogBuilder(activity)
                        .setTitle(2131559801)
                        .setMessage(flag ? 2131559799 : 2131559800)
                        .setPositiveButton(android.R.string.ok, new FinishOnClickListener(activity,0))
                        .setOnCancelListener(new FinishOnCancelListener(activity,0))
                        .show();
        }
    }
}
