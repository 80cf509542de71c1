/*
 * One Runnable type with three modes, whose fields change meaning from mode to mode. Mode 0 runs
 * off the UI thread: it reads one log of a HistoryActivity session, keeps the lines that match a
 * filter and posts a mode 1 task back through runOnUiThread. Mode 1 shows that text only if the
 * activity still wants it. Mode 2 handles one change event from a FileChangeObserver, updates the
 * owning GameDirectoryWatcher's dirty, skip and candidate sets, and then schedules a rescan.
 */
package jp.pridanex.emulator;

import android.os.SystemClock;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class BackgroundTask2 implements Runnable {
    public final int mode;
    public final Object target;
    public final int index;
    public final int generation;
    public final String key;
    public final Object payload;

    public BackgroundTask2(FileChangeObserver target, File path, int flags, String relativePath, int gen) {
        mode = 2;
        this.target = target;
        this.payload = path;
        this.index = flags;
        this.key = relativePath;
        this.generation = gen;
    }

    /**
     * Mode 1 stores generation in index and logIndex in generation, which is the layout run checks
     * against the activity.
     */
    public BackgroundTask2(HistoryActivity target, int generation, int logIndex, String filter, String text) {
        mode = 1;
        this.target = target;
        this.index = generation;
        this.generation = logIndex;
        this.key = filter;
        this.payload = text;
    }

    /**
     * The filter must already be lower case: lines are lowercased before the contains test, and
     * mode 1 compares the filter with the activity's lowercased one.
     */
    public BackgroundTask2(HistoryActivity target, String sessionKey, int logIndex, String filter, int generation) {
        mode = 0;
        this.target = target;
        this.key = sessionKey;
        this.index = logIndex;
        this.payload = filter;
        this.generation = generation;
    }

    @Override
    public final void run() {
        int index = this.index;
        int generation = this.generation;
        String key = this.key;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                String filter = (String) payload;
                int noneMode = HistoryActivity.DEFAULT_FLAG;
                HistoryActivity historyActivity = (HistoryActivity) target;
                historyActivity.getClass();
                String text = "";
                try {
                    JSONObject session = HudOverlayState.findSession(HudOverlayState.getStore(historyActivity), key);
                    List paths = session == null ? Collections.EMPTY_LIST : HudOverlayState.getLogs(session);
                    // An index outside the list picks the last path, so with three paths, index -1
                    // or 5 reads paths.get(2); no session or no paths gives empty text.
                    String logPath = (String) (paths.isEmpty() ? "" : paths.get((index < 0 || index >= paths.size()) ? paths.size() - 1 : index));
                    String content = logPath.isEmpty() ? "" : HudOverlayState.readText(new File(logPath));
                    StringBuilder sb = new StringBuilder();
                    // split drops trailing empty strings, and each kept line gets its newline
                    // back; an empty filter keeps every line.
                    for (String line : content.split("\n")) {
                        if (filter.isEmpty() || line.toLowerCase(Locale.ROOT).contains(filter)) {
                            sb.append(line);
                            sb.append('\n');
                        }
                    }
                    text = sb.toString();
                } catch (Exception ignored) {
                }
                historyActivity.runOnUiThread(new BackgroundTask2(historyActivity, this.generation, index, filter, text));
                break;
            case 1:
                HistoryActivity historyActivity2 = (HistoryActivity) target;
                // Cleared before the staleness check, so it is reset even when the result is
                // dropped.
                historyActivity2.loading = false;
                if (!historyActivity2.isDestroyed() && !historyActivity2.isFinishing()) {
                    // A result is stale if the generation, log index or filter changed meanwhile;
                    // in log mode loadLog then requests a fresh one instead of showing the old
                    // text.
                    if (index == historyActivity2.generation && generation == historyActivity2.logIndex && key.equals(historyActivity2.filter.toLowerCase(Locale.ROOT)) && historyActivity2.logView != null) {
                        String result = (String) payload;
                        historyActivity2.logView.setText(result.isEmpty() ? historyActivity2.getString(2131558678) : result);
                    } else if (historyActivity2.logMode && historyActivity2.logView != null) {
                        historyActivity2.loadLog();
                    }
                }
                break;
            default:
                FileChangeObserver fileChangeObserver = (FileChangeObserver) target;
                GameDirectoryWatcher gameDirectoryWatcher = fileChangeObserver.owner;
                // Events from an older watcher generation are ignored.
                if (gameDirectoryWatcher.isCurrent(generation)) {
                    File file = (File) payload;
                    // A null key means the event concerns the watched directory itself.
                    File changedFile = key == null ? file : new File(file, key);
                    String path = changedFile.getPath();
                    HashSet dirtyDirectories = gameDirectoryWatcher.dirtyDirectories;
                    // Any bit of 3648 drops the watchers under the changed path and marks the
                    // watched directory dirty, not the changed path.
                    if ((index & 3648) != 0) {
                        gameDirectoryWatcher.removeWatchersUnder(path);
                        dirtyDirectories.add(file.getPath());
                    } else if (changedFile.isDirectory()) {
                        dirtyDirectories.add(path);
                    } else {
                        HashMap skipPaths = gameDirectoryWatcher.skipPaths;
                        if ((index & 136) != 0) {
                            skipPaths.remove(path);
                            gameDirectoryWatcher.scanFile(changedFile);
                        } else if ((index & 258) != 0) {
                            skipPaths.put(path, Long.valueOf(SystemClock.uptimeMillis()));
                            gameDirectoryWatcher.candidateFiles.remove(path);
                            return;
                        }
                    }
                    gameDirectoryWatcher.scheduleScan(generation);
                }
                break;
        }
    }
}
