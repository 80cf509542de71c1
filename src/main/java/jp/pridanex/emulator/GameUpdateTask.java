/*
 * Carries a picked game file back to LauncherActivity and points the entry at it only if the
 * entry still fits. The activity must be alive, the entry must still be in the adapter's list, and
 * its path and launch module must equal the values captured when the task was built. A game file
 * picked to add (GameLoadRunnable with no entry) joins the library instead.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// Points a library entry at a picked game file if the activity is alive and the entry is unchanged.
public final class GameUpdateTask implements Runnable {
    public final LauncherActivity activity;
    public final GameEntry entry;
    public final String expectedPath;
    public final String expectedLaunchModule;
    public final File gameFile;
    public final String format;
    public final int[] metadata;
    public final long stamp;

    public GameUpdateTask(LauncherActivity activity, GameEntry entry, String expectedPath,
            String expectedLaunchModule, File gameFile, String format, int[] metadata, long stamp) {
        this.activity = activity;
        this.entry = entry;
        this.expectedPath = expectedPath;
        this.expectedLaunchModule = expectedLaunchModule;
        this.gameFile = gameFile;
        this.format = format;
        this.metadata = metadata;
        this.stamp = stamp;
    }

    @Override
    public final void run() {
        LauncherActivity launcher = activity;
        // A picked game file with no entry to update is added with its title data, named as the
        // folder scan names games: a default.xex after its folder, other files without the extension.
        if (entry == null) {
            String name = gameFile.getName().equalsIgnoreCase("default.xex") && gameFile.getParentFile() != null
                    ? gameFile.getParentFile().getName() : gameFile.getName().replaceFirst("\\.[^.]+$", "");
            GameEntry added = new GameEntry(name, gameFile.getAbsolutePath(), format);
            if (!launcher.isDestroyed() && !launcher.isFinishing() && launcher.games.addGames(Collections.singletonList(added), false)) {
                launcher.games.updateGame(added, added.path, format, metadata, stamp);
                launcher.refreshLibrary();
            }
            return;
        }
        // Any mismatch drops the result silently, so an entry that has since changed or left the
        // list is never moved.
        if (launcher.isDestroyed() || launcher.isFinishing()
                || !((ArrayList) launcher.games.items).contains(entry)
                || !entry.path.equals(expectedPath)
                || !entry.launchModule.equals(expectedLaunchModule)) {
            return;
        }
        // The adapter entry is updated first; refreshLibrary and onEntryChanged run after it.
        launcher.games.updateGame(entry, gameFile.getAbsolutePath(), format,
                metadata, stamp);
        launcher.refreshLibrary();
        launcher.onEntryChanged(entry);
    }
}
