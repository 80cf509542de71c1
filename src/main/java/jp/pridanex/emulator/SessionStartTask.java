/*
 * Runs EmulatorActivity session setup in two steps. Any nonzero mode only queues a mode-0 copy on
 * the activity's executor, unless the activity is restarting. Mode 0 first claims the SAF source
 * and takes the network lock, and a failure in either posts an error runnable and stops. It then
 * loads the optional PiP settings, the compatibility recorder and the HUD state, each of which
 * becomes null or is skipped on failure. Finally it posts the callback step to the UI thread.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

public final class SessionStartTask implements Runnable {
    public final int mode;
    public final EmulatorActivity activity;
    public final Bundle savedState;
    public final WindowedAppTask callback;

    public SessionStartTask(EmulatorActivity activity, Bundle savedState, WindowedAppTask callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.savedState = savedState;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (mode) {
    
        case 0: {
    EmulatorActivity a = activity;
    Bundle savedInstanceState = savedState;
    try {
        // On failure the notifier is posted and none of the later steps run.
        a.safSource = ArchiveUtils.claimSafSource(a, a.getIntent());
    } catch (IOException | RuntimeException exception) {
        a.runOnUiThread(new ExceptionNotifier(a, exception, 1));
        return;
    }
    try {
        // If the lock cannot be taken, setup stops here and the recorder, HUD state and callback
        // are never reached.
        a.networkLock = new ResourceLock(a, "player-progress-network.lock", true);
    } catch (IOException exception) {
        a.runOnUiThread(new EmulatorActionRunnable(a, 0));
        return;
    }
    try {
        // A PiP failure is only logged, and the session continues with pipState left unset.
        a.pipOptions = (SessionOptions) new SettingsStorage(a.getApplicationContext(), 1).withPipLock(new Callback(10));
    } catch (IOException exception) {
        Log.w("X360PiP", "PiP preferences unavailable; preserving normal session behavior", exception);
    }
    Intent intent = a.getIntent();
    CompatibilityRecorder r;
    try {
        boolean allowed;
        try (CompatibilityReportDatabase store = new CompatibilityReportDatabase(a)) {
            // The title id is formatted as eight uppercase hex digits, so 255 becomes "000000FF".
            // A missing extra becomes "00000000".
            allowed = store.isReportingAllowed(String.format(Locale.ROOT, "%08X",
                    intent.getLongExtra("title_id", 0L)));
        }
        // A recorder exists only when reporting is allowed. Any exception, including one raised
        // while closing the database, leaves it null.
        r = allowed ? new CompatibilityRecorder(a, intent, savedInstanceState) : null;
    } catch (Exception exception) {
        Log.w("CompatibilityReports", "Session recorder unavailable");
        r = null;
    }
    a.compatRecorder = r;
    Intent launchIntent = a.getIntent();
    HudOverlayState hudState;
    try {
        // HUD state is optional. Construction errors leave it null and the session goes on.
        hudState = new HudOverlayState(a, launchIntent, savedInstanceState);
    } catch (Exception exception) {
        hudState = null;
        Log.w("SessionHistory", "Local history unavailable");
    }
    a.hudState = hudState;
    a.runOnUiThread(new BackgroundRunnable(20, a, callback));
    return;
}
        default: {
    EmulatorActivity a = activity;
    Bundle savedInstanceState = savedState;
    WindowedAppTask next = callback;
    // Nothing is queued while the activity is restarting.
    if (!a.restarting) a.executor.execute(new SessionStartTask(
            a, savedInstanceState, next, 0));
    return;
        }
    }
    }
}
