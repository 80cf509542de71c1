/*
 * Saves a HUD level, either per item through ControlsSettings or to a text file, then always posts
 * UiUpdateTask to the UI thread with whether the save worked.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.AtomicFile;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public final class HudSettingTask implements Runnable {

    public final AlertDialog alert;
    public final Activity activity;
    public final DialogInterface dialog;
    public final int level;
    public final Runnable onDone;
    public final long timestamp;

    public HudSettingTask(long timestamp, Activity activity, int level, Runnable onDone,
                   DialogInterface dialog, AlertDialog alert) {
        this.timestamp = timestamp;
        this.activity = activity;
        this.level = level;
        this.onDone = onDone;
        this.dialog = dialog;
        this.alert = alert;
    }

    @Override
    public final void run() {
        final long timestamp = this.timestamp;
        final Activity activity = this.activity;
        final int level = this.level;
        boolean saved = true;
        try {
            // A nonzero timestamp selects the per-item option, where level 0 stores null and other
            // levels shift down by one: level 3 stores 2.
            if (timestamp != 0L) {
                ControlsSettings.setHudOption(activity, timestamp,
                    level == 0 ? null : Integer.valueOf(level - 1));
            } else {
                final AtomicFile file = new AtomicFile(new File(activity.getFilesDir(),
                    "performance-hud.txt"));
                // The level is written as decimal text through AtomicFile, which replaces the file
                // only on finishWrite.
                final FileOutputStream stream = file.startWrite();
                try {
                    stream.write(Integer.toString(level).getBytes(StandardCharsets.UTF_8));
                    file.finishWrite(stream);
                } catch (Exception e) {
                    // failWrite discards the partial write and the rethrow reaches the outer
                    // catch, so saved turns false.
                    file.failWrite(stream);
                    throw e;
                }
            }
        } catch (Exception e) {
            // Every failure is only logged; the UI update below runs either way.
            saved = false;
            Log.w("X360Hud", "HUD setting not saved", e);
        }

        activity.runOnUiThread(
            new UiUpdateTask(activity, saved, onDone, dialog, alert));
    }
}
