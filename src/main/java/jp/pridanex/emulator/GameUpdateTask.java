/*
 * Carries a cover result back to LauncherActivity and applies it only if it still fits. The
 * activity must be alive, the entry must still be in the adapter's list, and its path and
 * description must equal the values captured when the task was built. A game file picked to add
 * (GameLoadRunnable with no entry) joins the library instead.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// Applies updated artwork to a library entry if the activity is alive and the entry is unchanged.
public final class GameUpdateTask implements Runnable {
    public final LauncherActivity activity;
    public final GameEntry entry;
    public final String expectedKey;
    public final String expectedHash;
    public final File coverFile;
    public final String coverUrl;
    public final int[] sizes;
    public final long timestamp;

    public GameUpdateTask(LauncherActivity activity, GameEntry entry, String expectedKey,
            String expectedHash, File coverFile, String coverUrl, int[] sizes, long timestamp) {
        this.activity = activity;
        this.entry = entry;
        this.expectedKey = expectedKey;
        this.expectedHash = expectedHash;
        this.coverFile = coverFile;
        this.coverUrl = coverUrl;
        this.sizes = sizes;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        LauncherActivity launcher = activity;
        // A picked game file with no entry to update is added with its title data, named as the
        // folder scan names games: a default.xex after its folder, other files without the extension.
        if (entry == null) {
            String name = coverFile.getName().equalsIgnoreCase("default.xex") && coverFile.getParentFile() != null
                    ? coverFile.getParentFile().getName() : coverFile.getName().replaceFirst("\\.[^.]+$", "");
            GameEntry added = new GameEntry(name, coverFile.getAbsolutePath(), coverUrl);
            if (!launcher.isDestroyed() && !launcher.isFinishing() && launcher.games.addGames(Collections.singletonList(added), false)) {
                launcher.games.updateGame(added, added.path, coverUrl, sizes, timestamp);
                launcher.refreshLibrary();
            }
            return;
        }
        // Any mismatch drops the result silently, so artwork for an entry that has since changed
        // or left the list is never applied.
        if (launcher.isDestroyed() || launcher.isFinishing()
                || !((ArrayList) launcher.games.items).contains(entry)
                || !entry.path.equals(expectedKey)
                || !entry.launchModule.equals(expectedHash)) {
            return;
        }
        // The adapter entry is updated first; refreshLibrary and onEntryChanged run after it.
        launcher.games.updateGame(entry, coverFile.getAbsolutePath(), coverUrl,
                sizes, timestamp);
        launcher.refreshLibrary();
        launcher.onEntryChanged(entry);
    }
}
