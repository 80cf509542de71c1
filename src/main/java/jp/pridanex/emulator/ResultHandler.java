/*
 * Dispatches by kind against one untyped target. The target must be GameIcons for kind 0,
 * LauncherActivity for kind 1, and WindowedAppActivity for every other kind. Kind 0 only reposts
 * work, kind 1 acts on the calling thread, and the default rewrites the on-disk history under a
 * shared lock.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two-value callbacks: posting an icon update, queueing an artwork refresh warning, and
 * pointing session history entries from a renamed log file to its new path.
 */
public final class ResultHandler implements BiConsumer {
    public final int kind;
    public final Object target;

    public ResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object o1, Object o2) {
        switch (kind) {
            case 0: {
                String s = (String) o1;
                Boolean detailed = (Boolean) o2;
                GameIcons icons = (GameIcons) target;
                // Posting moves the icon update onto the handler's thread instead of running it in
                // the caller.
                icons.handler.post(new DispatchRunnable4(icons, s, detailed, 1));
                break;
            }

            case 1: {
                String n = (String) o1;
                Boolean detailed = (Boolean) o2;
                LauncherActivity launcher = (LauncherActivity) target;
                // A finishing or destroyed activity gets no warning at all.
                if (launcher.isFinishing() || launcher.isDestroyed()) {
                    return;
                }

                // Warnings stay suppressed until the stored snooze time in milliseconds has
                // passed. With no stored value the default of 0 never suppresses.
                if (System.currentTimeMillis() < launcher.getSharedPreferences("android_settings", 0).getLong("artwork_warning_snoozed_until", 0L)) {
                    return;
                }
                // The detailed flag picks the message format; both formats take the name as their
                // argument.
                launcher.warnings.add(launcher.getString(detailed ? R.string.library_art_refresh_error_detailed : R.string.library_art_refresh_error, n));
                launcher.showWarnings();
                break;
            }

            default: {
                Context context = (WindowedAppActivity) target;
                File oldFile = (File) o1;
                File newFile = (File) o2;

                File historyFile = new File(context.getFilesDir(), "session-history");
                // The history lock keeps this read and rewrite from interleaving with other code
                // that holds the same lock.
                synchronized (HudOverlayState.historyLock) {
                    for (JSONObject record : (ArrayList<JSONObject>) HudOverlayState.readHistory(historyFile)) {
                        // A failure on one record, such as a canonical path error, skips that
                        // record and moves on to the next.
                        try {
                            ArrayList logs = HudOverlayState.getLogs(record);
                            boolean changed = false;
                            for (int i = 0; i < logs.size(); i++) {
                                // Comparing canonical paths lets differently written paths to the
                                // same file match, and every matching entry is replaced.
                                if (oldFile.getCanonicalPath().equals(new File((String) logs.get(i)).getCanonicalPath())) {
                                    logs.set(i, newFile.getCanonicalPath());
                                    changed = true;
                                }
                            }
                            if (changed) {
                                record.put("logs", new JSONArray(logs));
                                // The last entry of the list is mirrored into the single log
                                // field.
                                record.put("log", logs.get(logs.size() - 1));
                                // Each changed record is written back on its own, inside the loop.
                                HudOverlayState.writeHistory(historyFile, record);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            }
        }
    }
}
