/*
 * Drives an on-screen performance label for a running emulator session. The constructor places a
 * monospace panel in the container's top-end corner and reads the HUD mode, and both setEnabled
 * and close funnel into refresh. refresh tears down scheduled work and bumps a generation number
 * under the instance lock. When enabled and not closed, it restarts the main-thread update task,
 * plus a two-second telemetry poll on a background executor for mode 3. Modes come from a
 * per-title override or a file in app storage, and showSettingsDialog offers them as a
 * single-choice list.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class PerformanceHud implements AutoCloseable {
    public static native long swapsNative(long session);

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final long sessionId;
    public final TextView hudView;
    public final FrameStats frameStats = new FrameStats();
    public final CompatibilityRecorder compatibilityRecorder;
    public final HudOverlayState overlay;
    public final long titleId;
    public final EmulatorActivity activity;
    public ScheduledExecutorService executor;
    public boolean closed;
    /**
     * Incremented on every refresh under the instance lock; the new value is handed to the
     * telemetry task that refresh schedules.
     */
    public volatile int generation;
    public volatile TaggedValue pendingTask;
    public boolean enabled;
    public int hudMode;
    public double lastValue = -1.0;
    public long lastSwapCount;
    public final PeriodicTask updateTask = new PeriodicTask(0, this);

    public PerformanceHud(EmulatorActivity activity, ContentFrame container, long sessionId, CompatibilityRecorder recorder, HudOverlayState overlay) {
        this.activity = activity;
        compatibilityRecorder = recorder;
        this.overlay = overlay;
        this.sessionId = sessionId;
        // title_id defaults to 0, which loadHudMode and showSettingsDialog treat as having no
        // per-title setting.
        titleId = activity.getIntent().getLongExtra("title_id", 0);
        this.hudView = SettingsTransfer.createLabel(activity, "", 12, -854541, false);
        this.hudView.setTypeface(Typeface.MONOSPACE);
        this.hudView.setGravity(8388613);
        int x = SettingsTransfer.dpToPx(activity, 7.0f);
        this.hudView.setPadding(x, x, x, x);
        this.hudView.setBackground(SettingsTransfer.createBackground(activity, -1206705126));
        // The label is hidden from accessibility services. The HUD starts disabled, so the refresh
        // at the end of the constructor leaves the label gone until setEnabled(true).
        this.hudView.setImportantForAccessibility(2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 8388661);
        params.topMargin = SettingsTransfer.dpToPx(activity, 8.0f);
        params.rightMargin = SettingsTransfer.dpToPx(activity, 8.0f);
        container.addView(this.hudView, params);
        this.hudMode = loadHudMode(activity, titleId);
        refresh();
    }

    public static AlertDialog showSettingsDialog(long titleId, Activity activity, Runnable onChanged) {
        ArrayList<String> items = new ArrayList<>();
        if (titleId != 0) {
            items.add(activity.getString(2131559066));
        }
        int[] modeLabels = { 2131558690, 2131558704, 2131558705, 2131558706 };
        for (int label : modeLabels) {
            items.add(activity.getString(label));
        }
        // With a title, index 0 is "use app setting" and the modes shift by one
        int current = loadHudMode(activity, titleId) + (titleId == 0 ? 0 : 1);
        // A title with no stored override starts on index 0 even though loadHudMode fell back to
        // the global mode: a global mode of 2 gives 3, then 0. A stored override of 1 gives index
        // 2, and a read failure also gives 0.
        if (titleId != 0) {
            try {
                Integer stored = new ControlsSettings(activity, false).getHudOption(titleId);
                if (stored == null) {
                    current = 0;
                }
            } catch (Exception e) {
                current = 0;
            }
        }
        TextView description = SettingsTransfer.createLabel(activity, activity.getString(2131558689), 12, -4669252, false);
        int padding = SettingsTransfer.dpToPx(activity, 16.0f);
        description.setPadding(padding, padding, padding, padding);
        AlertDialog dialog = new DialogBuilder(activity).setTitle(2131558707).setView(description).setSingleChoiceItems((CharSequence[])items.toArray(new String[0]), current, new DialogClickHandler6(titleId, activity, onChanged)).setNeutralButton(2131558702, null).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setOnShowListener(new DialogShowListener2(dialog, activity, onChanged));
        dialog.show();
        return dialog;
    }

    public static int loadHudMode(Activity activity, long titleId) {
        // A stored per-title override wins; a failure to read it is logged and the global setting
        // is used.
        if (titleId != 0) {
            try {
                Integer override = new ControlsSettings(activity, false).getHudOption(titleId);
                if (override != null) {
                    return override;
                }
            } catch (Exception e) {
                Log.w("X360Hud", "Per-game HUD setting unavailable", e);
            }
        }
        // The trimmed file contents must parse to 0 through 3, otherwise mode 1 stays. A 2
        // followed by a newline gives 2, while 7, non-numeric text or a missing file all give 1.
        int mode = 1;
        try {
            File file = new File(activity.getFilesDir(), "performance-hud.txt");
            String stored = new String(new AtomicFile(file).readFully(), StandardCharsets.UTF_8).trim();
            int parsed = Integer.parseInt(stored);
            if (parsed >= 0) {
                if (parsed <= 3) {
                    mode = parsed;
                }
            }
        } catch (Exception e2) {
            // unreadable or missing file: keep the default mode
        }
        return mode;
    }

    @Override
    public final void close() {
        // closed is never reset, so this refresh and every later one only tear work down.
        closed = true;
        enabled = false;
        refresh();
    }

    public final void refresh() {
        int generation;
        synchronized (this) {
            // Clearing pendingTask and taking the next generation happen together under the lock,
            // so the task started below gets a number no earlier refresh handed out.
            pendingTask = null;
            generation = ++this.generation;
        }
        // Everything the previous refresh started is cancelled before deciding what to restart;
        // shutdownNow also interrupts a poll already running.
        mainHandler.removeCallbacks(updateTask);
        frameStats.primed = false;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        // The label is GONE when disabled or in mode 0, but updates still run in mode 0 when a
        // compatibility recorder or overlay is attached.
        this.hudView.setVisibility(!enabled || hudMode <= 0 ? 8 : 0);
        if (enabled && !closed && (hudMode != 0 || compatibilityRecorder != null || overlay != null)) {
            this.hudView.setText(2131558688);
            if (hudMode == 3) {
                executor = Executors.newSingleThreadScheduledExecutor();
                DeviceTelemetry[] telemetry = new DeviceTelemetry[1];
                // In mode 3 only, a one-element telemetry array is shared by every run of the
                // task. The task starts at once and repeats two seconds after each run ends.
                executor.scheduleWithFixedDelay(new DeferredUiTask(this, telemetry, generation, 2), 0L, 2L, TimeUnit.SECONDS);
            }
            mainHandler.post(updateTask);
        }
    }

    public final void setEnabled(boolean enabled) {
        // Repeated calls with the same value do nothing, so the recorder work and refresh happen
        // only on real changes.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (compatibilityRecorder != null) {
            // Unless the recorder has stopped, a task is queued on its executor on every toggle;
            // enabling also starts a recorder session for this sessionId.
            if (!compatibilityRecorder.closed) {
                compatibilityRecorder.executor.execute(new DispatchRunnable3(2, compatibilityRecorder));
            }
            if (enabled) {
                compatibilityRecorder.captureFrame(activity, sessionId);
            }
        }
        if (overlay != null) {
            // The overlay mirrors the enabled state and is re-primed, just as refresh re-primes
            // the HUD's own frame statistics.
            overlay.active = enabled;
            overlay.frameCounter.primed = false;
        }
        refresh();
    }

}
