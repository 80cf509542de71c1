/*
 * Requests a short performance preset from the imported SPerf SDK and releases it again. Each
 * request carries a generation token. release bumps the generation, cancels the scheduled
 * follow-up and stops the preset, so a stale applyPreset call does nothing. The SDK session, its
 * manager and the current mask are held in shared objects reached through owner and host.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.samsung.sdk.sperf.PerformanceManager;
import com.samsung.sdk.sperf.SPerf;

import common.StateHolder;

import java.util.concurrent.atomic.AtomicInteger;

public final class PerformanceBoostController {
    public final RecommendedSettingsManager host;
    public final DriverStore owner;
    public boolean active;
    public boolean cancelled;
    public boolean expired;
    public long generation;
    public int presetMask;
    public UiTask pendingRelease;

    public PerformanceBoostController(DriverStore owner, RecommendedSettingsManager host) {
        this.owner = owner;
        this.host = host;
    }

    public final void release() {
        // Any applyPreset call that still carries the old token now returns at once.
        generation++;
        UiTask task = pendingRelease;
        if (task != null) ((AndroidPerformance) host.target).handler.removeCallbacks(task);
        pendingRelease = null;
        if (active) {
            PerformanceManager manager = (PerformanceManager) ((StateHolder) owner.first).third;
            if (manager != null) {
                try { Log.i("SamsungPerformance", "Preset released: " + manager.stop()); }
                catch (RuntimeException | LinkageError e) { Log.w("SamsungPerformance", "Release unavailable; bounded request expires", e); }
            }
        }
        active = false;
    }

    public final void applyPreset(long token) {
        if (cancelled || expired) return;
        int mask = presetMask;
        // A zero mask means there is nothing to request; a token that no longer matches generation
        // is stale.
        if (mask == 0 || token != generation) return;
        active = true;
        StateHolder session = (StateHolder) owner.first;
        PresetSupplier supplier = (PresetSupplier) session.second;
        Context context = (Context) session.first;
        boolean started = false;
        try {
            // The SDK is probed only once per session
            if (!session.flag) {
                // Set before probing, so a failed probe is not retried in the same session.
                session.flag = true;
                ClassLoader classLoader = context.getClassLoader();
                // Reflection checks that the service class and its methods exist; if one is
                // missing, the throw lands in the catch below and the manager stays null.
                Class<?> serviceClass = Class.forName("com.samsung.android.perfsdkservice.IPerfSDKService", false, classLoader);
                serviceClass.getMethod("initPerfSDK", String.class);
                serviceClass.getMethod("getAllowedPkgName");
                Class.forName("com.samsung.android.perfsdkservice.IPerfSDKService$Stub", false, classLoader).getMethod("asInterface", IBinder.class);
                if (SPerf.initialize(context)) {
                    session.third = PerformanceManager.getInstance();
                }
                Log.i("SamsungPerformance", "SDK=" + SPerf.getVersionName() + " available=" + ((PerformanceManager) session.third != null));
            }
            if ((PerformanceManager) session.third != null && supplier.getAsInt() == mask) {
                // Map the requested mask bits to SDK preset flags
                int preset = ((mask & 1) != 0 ? 64 : 0) | ((mask & 2) != 0 ? 128 : 0) | ((mask & 4) != 0 ? 256 : 0);
                int result = ((PerformanceManager) session.third).start(preset, 3000);
                // The mask is checked again after start, so if it changed in the meantime the
                // result is ignored.
                if (supplier.getAsInt() == mask) {
                    if (result != 0) {
                        Log.w("SamsungPerformance", "Preset request failed: " + result);
                    }
                    if (result == 0) {
                        started = true;
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            Log.w("SamsungPerformance", "SDK unavailable; normal scheduling retained", e);
        }
        AndroidPerformance x = (AndroidPerformance) owner.second;
        AtomicInteger presetState = x.presetState;
        // x.active makes the result task post to the UI thread only once.
        if (!x.active && presetState.get() == mask) { x.active = true; x.activity.runOnUiThread(new PresetResultTask(owner, started, 0)); }
        // A failed start with the mask unchanged ends this controller: expired blocks further
        // presets, and release clears the state.
        if (!started && presetState.get() == mask) { expired = true; release(); return; }
        // Otherwise a follow-up with the same token runs after 2000 ms; release removes it if it
        // is still pending.
        pendingRelease = new UiTask(this, token, 2);
        ((AndroidPerformance) host.target).handler.postDelayed(pendingRelease, 2000);
    }
}
