/*
 * Resolves a picked game URI to a local file, validates it and posts the outcome back to the
 * LauncherActivity on the UI thread. If the URI cannot be resolved to a file, the game goes to
 * SafLaunchActivity through an intent that carries the URI and a read grant, and ProbeTask
 * continues from there. Otherwise the title id and native metadata are checked against expectedId
 * and expectedVersion before GameUpdateTask receives the file, the metadata and a change stamp.
 * Any exception, including the IOExceptions thrown for failed checks, ends in LaunchErrorRunnable
 * with mode 2.
 */
package jp.pridanex.emulator;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public final class GameLoadRunnable implements Runnable {
    public final LauncherActivity activity;

    public final Uri uri;
    public final GameEntry entry;
    public final String expectedPath;
    public final String expectedLaunchModule;
    public final int expectedId;
    public final int expectedVersion;

    public GameLoadRunnable(LauncherActivity launcherActivity, Uri uri, GameEntry gameEntry, String str, String str2, int i, int i2) {
        activity = launcherActivity;
        this.uri = uri;
        entry = gameEntry;
        this.expectedPath = str;
        this.expectedLaunchModule = str2;
        expectedId = i;
        expectedVersion = i2;
    }

    @Override
    public final void run() {
        Uri gameUri = uri;
        GameEntry gameEntry = entry;
        int unused = LauncherActivity.DEFAULT_STATE;
        LauncherActivity launcherActivity = activity;
        try {
            File gameFile;
            try {
                gameFile = EmulatorUtils.resolveContentFile(launcherActivity, gameUri);
            } catch (IOException e) {
                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION. A SecurityException here only means no
                // persistable grant exists, and the fallback launch still proceeds.
                try {
                    launcherActivity.getContentResolver().takePersistableUriPermission(gameUri, 1);
                } catch (SecurityException ignored) {
                    // persistable permission unavailable
                }
                Intent intent = EmulatorUtils2.buildGameLaunchIntent(launcherActivity, gameEntry);
                intent.setClass(launcherActivity, SafLaunchActivity.class);
                intent = intent.putExtra("relocate_from", gameEntry.path).putExtra("game_path", gameUri.toString());
                // The clip data together with FLAG_GRANT_READ_URI_PERMISSION on the intent extends
                // read access for gameUri to the started activity.
                intent.setClipData(ClipData.newRawUri("game", gameUri));
                intent = intent.addFlags(1);
                launcherActivity.runOnUiThread(new ActionTask2(launcherActivity, gameEntry, expectedPath, expectedLaunchModule, intent));
                return;
            }
            String format = GameLibrary.detectFormat(gameFile);
            String path = gameFile.getAbsolutePath();
            int loaderState = AppNativeLoader.DEFAULT_FLAGS;
            // Metadata is read before the null title id check, so the native call runs even for
            // files that are later rejected.
            int[] metadata = GameIcons.metadataNative(null, path);
            if (format == null) {
                throw new IOException(launcherActivity.getString(2131560014));
            }
            // checkCompatibility
            int idToMatch = this.expectedId;
            // An expectedId of 0 skips both checks. With expectedId set and expectedVersion 0,
            // only metadata[0] is compared, and metadata with fewer than six entries fails.
            if (idToMatch != 0) {
                if (metadata == null || metadata.length < 6 || metadata[0] != idToMatch) {
                    throw new IOException(launcherActivity.getString(2131560069));
                }
                int versionToMatch = this.expectedVersion;
                if (versionToMatch != 0 && metadata[2] != versionToMatch) {
                    throw new IOException(launcherActivity.getString(2131560069));
                }
            }
            ArchiveUtils.requireLayerOption(launcherActivity, gameFile.getAbsolutePath(), format, expectedLaunchModule);
            // Unlike the fallback path, a SecurityException here reaches the outer catch and is
            // reported as a launch error.
            launcherActivity.getContentResolver().takePersistableUriPermission(gameUri, 1);
            // Combines timestamp and size into one value; for example, lastModified 1000 and
            // length 24 give 1000 ^ 24 = 1008.
            long stamp = gameFile.lastModified() ^ gameFile.length();
            launcherActivity.runOnUiThread(new GameUpdateTask(launcherActivity, gameEntry, expectedPath, expectedLaunchModule, gameFile, format, metadata, stamp));
        } catch (Exception e) {
            launcherActivity.runOnUiThread(new LaunchErrorRunnable(launcherActivity, e, 2));
        }
    }
}
