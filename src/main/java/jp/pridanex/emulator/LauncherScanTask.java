/*
 * Runs one of two launcher jobs, picked by mode. Mode 0 reads native metadata for game files that
 * are new or changed and posts the results to the UI thread. Any other mode saves the game list
 * and closes out the scan state on the activity.
 */
package jp.pridanex.emulator;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class LauncherScanTask implements Runnable {
    public final LauncherActivity activity;
    public final ArrayList<GameEntry> games;
    /**
     * 0 selects the metadata scan, and every other value selects the save-and-finish branch.
     */
    public final int mode;

    public LauncherScanTask(LauncherActivity activity, ArrayList<GameEntry> games, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.games = games;
    }

    @Override
    public void run() {
        LauncherActivity activity = this.activity;
        ArrayList<GameEntry> games = this.games;
        switch (mode) {
            case 0: {
                // Keyed by uuid, a newline and the path. Each value holds the six native metadata
                // numbers, the compatibility value for the first of them, and the file stamp.
                HashMap<String, long[]> cache = new HashMap<>();
                for (GameEntry entry : games) {
                    // Cancelling or destroying the activity ends the loop early, but whatever was
                    // collected so far is still posted.
                    if (activity.cancelRequested.get() || activity.isDestroyed()) break;
                    try {
                        String id = entry.uuid;
                        String path = entry.path;
                        File file =
                                path.startsWith("content://")
                                        ? EmulatorUtils.resolveContentFile(
                                                activity, Uri.parse(path))
                                        : new File(path);
                        // Cheap change marker: for lastModified 1000 and length 24, the stamp is
                        // 1000 ^ 24 = 1008.
                        long stamp = file.lastModified() ^ file.length();
                        // Entries that are not regular files are skipped. Entries already loaded
                        // whose stamp is unchanged are skipped too.
                        if (!file.isFile()
                                || (entry.timestamp == stamp && entry.loaded)) {
                            continue;
                        }
                        int[] values =
                                GameIcons.metadataNative(
                                        null, file.getAbsolutePath());
                        // Results shorter than six values are dropped. An IOException skips only
                        // the current entry.
                        if (values != null && values.length >= 6) {
                            cache.put(
                                    id + '\n' + path,
                                    new long[] {
                                        values[0],
                                        values[1],
                                        values[2],
                                        values[3],
                                        values[4],
                                        values[5],
                                        GameIcons.compatibilityNative(values[0]),
                                        stamp
                                    });
                        }
                    } catch (IOException ignored) {
                    }
                }
                activity.runOnUiThread(
                        new DispatchRunnable4(activity, cache, games, 6));
                return;
            }
            default: {
                // The scanning and pendingRefresh flags are cleared after the list is saved and
                // refreshed, and before updateEmptyState and finishScan run.
                activity.games.addGames(games, false);
                activity.refreshList();
                activity.scanning = false;
                activity.pendingRefresh = false;
                activity.updateEmptyState();
                activity.finishScan();
            }
        }
    }
}
