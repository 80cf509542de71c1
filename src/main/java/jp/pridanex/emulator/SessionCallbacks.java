/*
 * Bundles callbacks for many unrelated interfaces into one class that holds a single target
 * object. Each method casts target to the type it needs, so an instance only works for the
 * interface matching what it was built with; other calls throw ClassCastException. The methods
 * share no state beyond that target.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.util.Log;

import events.ParsedMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class SessionCallbacks implements
                                                              AtomicFileReader, JsonValueReader,
                                                              EventCallback, Job, ActivityLauncher,
                                                              androidx.lifecycle.D_2, Task,
                                                              NetplayMessageSink {
    public final Object target;


    @Override
    public String transform(String key) {
        var settings = (GameSettings) target;
        return GameSettings.resetNative(key,
                (String[]) Arrays.stream(GameSettings.listNative("", key, -1, -1))
                        .map(new TextMapper(1))
                        .filter(new SettingFilter(0, settings))
                        .toArray(String[]::new));
    }

    @Override
    public Object read(AtomicFile file) throws IOException {
        var text = (String) target;
        FileOutputStream stream = file.startWrite();
        try {
            stream.write(text.getBytes(StandardCharsets.UTF_8));
            file.finishWrite(stream);
            return null;
        } catch (IOException | RuntimeException exception) {
            file.failWrite(stream);
            throw exception;
        }
    }

    @Override
    public void onEvent(ParsedMessage message) {
        ((UpdateChecker) target).close();
        var overlay = (DialogManager) DialogManager.currentInstance.get();
        if (overlay != null && overlay.canShowDialogs()) {
            Activity overlayActivity = overlay.activity;
            var option = (ReleaseInfo) message.value;
            // An option not available for the overlay's activity is ignored, but the overlay is
            // refreshed either way.
            if (ReleaseInfo.shouldShowUpdate(overlayActivity, option)) {
                overlay.pendingUpdate = option;
            }
            overlay.checkPending();
        }
    }

    @Override
    public LookupResult lookup() {
        var activity = (ControllerShortcutsActivity) target;
        // The storage is created on first use and cached on the activity, so later calls reuse it.
        if (activity.settings == null)
            activity.settings = new SettingsStorage(activity.getApplicationContext(), 0);
        var storage = activity.settings;
        return (LookupResult) storage.withShortcutsLock(new SettingsTask(activity.titleId, storage));
    }

    @Override
    public void launch(Activity activity, ShortcutDelivery delivery) {
        try {
            GameShortcuts.showError(activity, (Throwable) target);
        } finally {
            delivery.scheduleCancel();
        }
    }

    @Override
    public void execute() {
        var activity = (PlayerAccountActivity) target;
        // The file is deleted under the shared lock, so this cannot interleave with other code
        // holding ArchiveUtils.lock.
        synchronized (ArchiveUtils.lock) {
            new AtomicFile(
                    new File(activity.getFilesDir(), "compatibility-session.enc")).delete();
        }
        EmulatorUtils.schedulePlayerProgressUpload(activity);
    }

    @Override
    public void deliver(long requestId, String message) {
        var activity = (SafLaunchActivity) target;
        // For example, after a delivery at 1000 ms, a message at 1200 is dropped and one at 1250
        // goes through. Dropped messages are not resent.
        long now = SystemClock.elapsedRealtime();
        // Pass on at most one update every 250 ms.
        if (now - activity.startTime < 250L) return;
        activity.startTime = now;
        activity.runOnUiThread(new TaskRunnable3(activity, requestId, message, 2));
    }

    @Override
    public void f(Object result) {
        var activity = (LauncherActivity) target;
        try {
            try (var reports = new CompatibilityReportDatabase(activity)) {
                var count = reports.countNonActiveReports();
                // The view is refreshed only when the count changed and the activity is neither
                // suspended nor showing dialogs. A RuntimeException leaves the old badge count in
                // place.
                if (count != activity.badgeCount) {
                    activity.badgeCount = count;
                    if (activity.libraryView != null && !activity.suspended
                            && !DialogStack.hasDialogs(activity)) {
                        var libraryView = activity.libraryView;
                        libraryView.post(new ActionRunner(libraryView, 5));
                    }
                }
            }
        } catch (RuntimeException exception) {
            Log.w("CompatibilityReports", "Badge unavailable");
        }
    }

    /** Recounts the launcher's report badge (f) on its executor; changed names no report in particular. */
    public void update(java.util.List changed) {
        ((LauncherActivity) target).executor.execute(() -> f(changed));
    }

    public SessionCallbacks(Object target) {
        this.target = target;
    }

    public void writeCandidate(int index, String candidate) throws IOException {
        var peer = (RtcConnection) target;
        // Locking the client makes the staleness check and the send a single step for any other
        // code locking the same client.
        synchronized (peer.bridge) {
            if (!peer.isCurrent()) {
                throw new IOException("Stale mapped peer");
            }
            peer.sendSignal("candidate", peer.bridge.ice.mapCandidate(
                    peer.sessionId, index, candidate));

        }
    }
}
