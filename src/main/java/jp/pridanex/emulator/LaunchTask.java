/*
 * Runs one of three launch follow-ups chosen by kind: finishing a launch on the emulator screen,
 * passing a status code to EmulatorActivity.handleLaunchStatus, or loading SessionOptions and
 * posting the result to the UI thread through DispatchRunnable5.
 */
package jp.pridanex.emulator;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public final class LaunchTask implements Runnable {

    public final EmulatorActivity activity;
    public final int errorCode;
    public final int kind;

    public LaunchTask(EmulatorActivity activity, int errorCode, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        final EmulatorActivity activity;
        switch (kind) {
        case 0:
            activity = this.activity;
            final int errorCode = this.errorCode;
            // Nothing runs once the activity is exiting, finishing or destroyed, so a late result
            // cannot touch a torn-down screen; launchPending is cleared only on a live activity.
            if (!activity.exiting && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.launchPending = false;
                // A nonzero errorCode is formatted into the error message; only zero takes the
                // success path.
                if (errorCode != 0) {
                    activity.showLaunchError(activity.getString(2131558744, errorCode));
                } else {
                    activity.hideLaunchProgress();
                    activity.launched = true;
                    final String gameId = activity.getIntent().getStringExtra("game_id");
                    if (gameId != null) {
                        try {
                            // Play history goes through a content provider call on the package's
                            // documents authority; a RuntimeException is only logged, so the rest
                            // of the success path still runs.
                            activity.getContentResolver().call(
                                Uri.parse("content://" + activity.getPackageName() + ".documents"),
                                "record_play", gameId, null);
                        } catch (RuntimeException e) {
                            Log.w("X360", "Launch history unavailable");
                        }
                    }
                    RemoteInputBridge.resendLogins();
                    activity.overlayView.setVisibility(activity.overlayConfig.visible ? View.VISIBLE : View.GONE);
                    activity.onLaunchFinished();
                }
            }
            return;

        case 1:
            EmulatorActivity.handleLaunchStatus(this.activity, this.errorCode);
            return;

        default:
            activity = this.activity;
            SessionOptions sessionOptions;
            IOException ioe = null;
            try {
                final SettingsStorage settings =
                    new SettingsStorage(activity.getApplicationContext(), 1);
                // An IOException is kept and handed to the UI-thread task with null options
                // instead of being thrown; any other exception propagates out of run.
                sessionOptions = (SessionOptions) settings.withPipLock(new Callback(10));
            } catch (Exception e) {
                // The call may throw IOException without declaring it.
                if (!(e instanceof IOException)) {
                    throw (RuntimeException) e;
                }
                sessionOptions = null;
                ioe = (IOException) e;
            }
            activity.runOnUiThread(new DispatchRunnable5(activity, this.errorCode, sessionOptions, ioe, 1));
        }
    }
}
