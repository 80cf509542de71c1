/*
 * The Android vibrators of one rumble output (a controller's own vibrators or the device's) with
 * the levels last sent to them. The poll task re-sends short one-shots before they run out
 * (nextRefreshAt) and logs only the first failure (failureLogged); cancelAll silences them all.
 */
package jp.pridanex.emulator;

import android.os.Vibrator;
import android.util.Log;

import java.util.List;

public final class VibrationController {
    public final List vibrators;
    public int[] lastLevels = new int[0];
    public long nextRefreshAt;
    public boolean failureLogged;

    public VibrationController(List vibrators) {
        this.vibrators = vibrators;
    }

    public final void cancelAll() {
        for (Object vibrator : vibrators) {
            try {
                ((Vibrator) vibrator).cancel();
            } catch (RuntimeException e) {
                if (!failureLogged) Log.w("X360Rumble", "Vibrator cancel failed", e);
                failureLogged = true;
            }
        }
        // The next non-zero level is sent at once.
        lastLevels = new int[0];
        nextRefreshAt = 0L;
    }
}
