/*
 * Gathers file facts for a game entry and posts them to the UI thread as a GameInfoUpdater2. It
 * resolves content: URIs through EmulatorUtils.resolveContentFile and treats other strings as plain
 * file paths. When the file is readable, it records the file length and reads native metadata.
 * When the first metadata flag is nonzero, it replaces the entry's compatibility value with the
 * one the native call returns. Any failure keeps whatever was found so far.
 */
package jp.pridanex.emulator;

import android.net.Uri;
import android.widget.TextView;

import java.io.File;

public final class GameInfoUpdater implements Runnable {
    public final GameInfoActivity activity;
    public final GameEntry entry;
    public final TextView sizeView;
    public final TextView compatibilityView;
    public final TextView titleIdView;
    public final TextView mediaIdView;
    public final TextView versionView;
    public final TextView baseVersionView;
    public final TextView discView;
    public final TextView hintView;

    public GameInfoUpdater(GameInfoActivity activity, GameEntry entry, TextView sizeView, TextView compatibilityView, TextView titleIdView, TextView mediaIdView, TextView versionView, TextView baseVersionView, TextView discView, TextView hintView) {
        this.activity = activity;
        this.entry = entry;
        this.sizeView = sizeView;
        this.compatibilityView = compatibilityView;
        this.titleIdView = titleIdView;
        this.mediaIdView = mediaIdView;
        this.versionView = versionView;
        this.baseVersionView = baseVersionView;
        this.discView = discView;
        this.hintView = hintView;
    }

    @Override
    public void run() {
        // makes sure the class is initialized
        int noFlags = GameInfoActivity.NO_FLAGS;
        GameInfoActivity activity2 = this.activity;
        GameEntry entry2 = this.entry;
        // Defaults for a missing or unreadable file: the entry's own compatibility, no metadata, a
        // length of -1 and readable false.
        int compatibility = entry2.compatibility;
        int[] metadataFlags = null;
        long fileLength = -1L;
        boolean readable = false;
        try {
            File gameFileForPath = entry2.path.startsWith("content:") ? EmulatorUtils.resolveContentFile(activity2, Uri.parse(entry2.path)) : new File(entry2.path);
            readable = gameFileForPath.isFile() && gameFileForPath.canRead();
            if (readable) {
                fileLength = gameFileForPath.length();
                String filePath = gameFileForPath.getAbsolutePath();
                // makes sure the class is initialized before the native calls
                int bootstrapState = AppNativeLoader.DEFAULT_FLAGS;
                metadataFlags = GameIcons.metadataNative(null, filePath);
                // A null or empty flag array, or a first flag of 0, leaves the stored
                // compatibility unchanged.
                if (metadataFlags != null && metadataFlags.length > 0 && metadataFlags[0] != 0) {
                    compatibility = (int) GameIcons.compatibilityNative(metadataFlags[0]);
                }
            }
        } catch (Exception | LinkageError e) {
            // keep the values known so far
        }
        // The UI update is always posted, even after an exception or LinkageError, so the screen
        // still receives the default values.
        activity2.runOnUiThread(new GameInfoUpdater2(activity2, fileLength, this.sizeView, this.compatibilityView, compatibility, metadataFlags, this.titleIdView, this.mediaIdView, this.versionView, this.baseVersionView, this.discView, this.hintView, readable));
    }
}
