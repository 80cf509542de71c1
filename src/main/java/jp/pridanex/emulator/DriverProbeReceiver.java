/*
 * Collects the result of a driver probe for a DriversActivity. Progress replies with code 100
 * update the last reported stage, and any other code ends the probe; a 25-second timeout task is
 * posted at construction. deliver hands the outcome to the activity only if the activity is still
 * alive and still waiting for this probe. On success it starts a background step; otherwise it
 * shows an error built from the reply and the last stage.
 */
package jp.pridanex.emulator;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public final class DriverProbeReceiver extends ResultReceiver {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable3 timeoutTask = new DispatchRunnable3(12, this);
    /**
     * Weak, so a pending probe does not keep a closed activity alive; cancel clears it.
     */
    public WeakReference activityRef;
    public final int sessionId;
    public final String driverId;
    public String stage = "starting";
    public boolean finished;
    public int resultCode;
    public Bundle resultData;

    public DriverProbeReceiver(DriversActivity driversActivity, String str) {
        super(new Handler(Looper.getMainLooper()));
        this.driverId = str;
        this.sessionId = driversActivity.titleId;
        this.activityRef = new WeakReference<>(driversActivity);
        // finished is still false here, so this call returns without effect.
        deliver();
        this.handler.postDelayed(this.timeoutTask, 25000L);
    }

    public final void cancel() {
        // After cancel, late replies are ignored and deliver finds no activity to report to.
        this.handler.removeCallbacks(this.timeoutTask);
        this.finished = true;
        Reference weakReference = this.activityRef;
        if (weakReference != null) {
            weakReference.clear();
        }
    }

    public final void deliver() {
        DriversActivity driversActivity;
        Reference weakReference = this.activityRef;
        if (weakReference == null) {
            driversActivity = null;
        } else {
            driversActivity = (DriversActivity) weakReference.get();
        }
        if (this.finished && driversActivity != null) {
            int i2 = this.resultCode;
            BaseBundle bundle = this.resultData;
            // A probe replaced by a newer one, or an activity being torn down, gets nothing.
            if (driversActivity.probeTask == this && !driversActivity.isFinishing() && !driversActivity.isDestroyed()) {
                String str = driversActivity.pendingDriverId;
                driversActivity.probeTask = null;
                driversActivity.pendingDriverId = null;
                driversActivity.busy = false;
                // Success needs code -1, a reply naming the same driver the activity was waiting
                // for, and a report not flagged as an error.
                if (i2 == -1 && bundle != null && str != null && str.equals(bundle.getString("driver_id")) && !ProbeResultCodes.isProbeError(bundle.getString("report"))) {
                    driversActivity.runBackground( 2131558724, new DispatchTask(driversActivity, str, this.resultData, 4));
                    return;
                }
                String string = "";
                if (bundle != null) {
                    string = bundle.getString("backend_error", "");
                }
                int i3 =  2131558578;
                if (string.equals("xclipse-required")) {
                    i3 =  2131558581;
                } else if (string.equals("identity-unavailable")) {
                    i3 =  2131558556;
                }
                // The detail is built by resolveProbeError from the reply's probe_error, its
                // backend_error and a fallback reason. The fallback is fixed when the code was -1
                // and otherwise comes from the last reported stage.
                String detail = ProbeResultCodes.resolveProbeError(ProbeResultCodes.resolveProbeError(bundle == null ? null : bundle.getString("probe_error"), string, i2 == -1 ? "invalid-probe-reply/0" : ProbeResultCodes.noResultReason(this.stage)), null, null);
                driversActivity.showError(new UiIoException( 2131558579, detail, driversActivity.getString(i3)));
            }
        }
    }

    @Override
    public final void onReceiveResult(int i2, Bundle bundle) {
        String validStage;
        if (!this.finished) {
            // Any code other than 100 is final, and the timeout is removed so it cannot report
            // afterwards.
            if (i2 != 100) {
                this.finished = true;
                this.resultCode = i2;
                this.resultData = bundle;
                this.handler.removeCallbacks(this.timeoutTask);
                deliver();
                return;
            }
            if (bundle != null) {
                String string = bundle.getString("driver_id");
                String string2 = bundle.getString("probe_stage");
                Pattern pattern = ProbeResultCodes.resultCodePattern;
                // Progress from a different driver, or with a stage that fails validation, leaves
                // the stored stage unchanged.
                if (this.driverId != null && this.driverId.equals(string)) {
                    validStage = ProbeResultCodes.validateStage(string2);
                } else {
                    validStage = null;
                }
                if (validStage != null) {
                    this.stage = validStage;
                }
            }
        }
    }
}
