/*
 * Runnable that feeds one frames-and-elapsed sample to a CompatibilityRecorder and may end the
 * recording.
 */
package jp.pridanex.emulator;

import android.os.SystemClock;
import android.util.Log;

public final class FpsCheckpointTask implements Runnable {
    public FpsCheckpointTask(CompatibilityRecorder recorder, long frames, long elapsed) {
        this.recorder = recorder;
        this.frames = frames;
        this.elapsed = elapsed;
    }

    @Override
    public final void run() {
        long frames = this.frames, elapsed = this.elapsed;
        CompatibilityRecorder recorder;
        recorder = this.recorder;
        recorder.getClass();
        try {
            // A finished recorder ignores later samples.
            if (recorder.finished) return;
            // If recording was stopped or the report's id is no longer enabled, the recorder is
            // marked stopped and its FPS tracker deactivated. Otherwise complete(false) runs only
            // when addSample returns true and at least 5000 ms of elapsedRealtime have passed
            // since startTime.
            if (recorder.stopped || !recorder.reportStore.isEnabled(recorder.report.optString("id"))) {
                recorder.stopped = true;
                recorder.fpsTracker.active = false;
            } else if (recorder.fpsTracker.addSample(frames, elapsed) && SystemClock.elapsedRealtime() - recorder.startTime >= 5000)
                recorder.complete(false);
        } catch (Exception x) {
            // Any exception is logged and dropped, so one failed checkpoint does not propagate to
            // whoever runs the task.
            Log.w("CompatibilityReports", "FPS checkpoint unavailable");
        }
    }

    public final CompatibilityRecorder recorder;
    public final long frames;
    public final long elapsed;
}
