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
            if (recorder.closed) return;
            // If recording was stopped or the report's id is no longer enabled, the recorder is
            // marked stopped and its FPS tracker deactivated. Otherwise finishSession(false) runs
            // only when update closes a window and at least 5000 ms of elapsedRealtime have passed
            // since startMs.
            if (recorder.storageFailed || !recorder.database.isActiveReportAllowed(recorder.session.optString("id"))) {
                recorder.storageFailed = true;
                recorder.frameStats.active = false;
            } else if (recorder.frameStats.update(frames, elapsed) && SystemClock.elapsedRealtime() - recorder.startMs >= 5000)
                recorder.finishSession(false);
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
