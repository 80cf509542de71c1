/*
 * Reports on the UI thread whether the Samsung performance preset was granted, and marks the
 * preset as reported so the next one is reported again.
 */
package jp.pridanex.emulator;

import android.util.Log;

public final class PresetResultTask implements Runnable {
    public final DriverStore owner;
    public final boolean started;
    public final int kind;

    public PresetResultTask(DriverStore owner, boolean started, int kind) {
        this.owner = owner;
        this.started = started;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AndroidPerformance performance = (AndroidPerformance) owner.second;
        Log.i("SamsungPerformance", started ? "Performance preset active" : "Performance preset not granted");
        performance.active = false;
    }
}
