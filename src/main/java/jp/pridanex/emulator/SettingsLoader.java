/*
 * Runs settings work for SettingsNavigator off the UI thread. Mode 0 loads the settings catalog
 * for the navigator's title and posts either the result or the error back to the activity's UI
 * thread; any other mode reloads the navigator if it is still active. When the navigator has no
 * title id and is not global-only, mode 0 first reads the id from the game file.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public final class SettingsLoader implements Runnable {
    public final int mode;
    public final SettingsNavigator owner;

    public SettingsLoader(SettingsNavigator owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SettingsNavigator settings = owner;
                File file;
                Activity activity = settings.activity;
                try {
                    int titleId = settings.titleId;
                    // Without a known title id, read it from the game file itself
                    if (!settings.globalSettings && titleId == 0) {
                        String gamePath = settings.intent.getStringExtra("game_path");
                        if (gamePath.startsWith("content://")) {
                            Uri uri = Uri.parse(gamePath);
                            file = EmulatorUtils.resolveContentFile(activity, uri);
                        } else {
                            file = new File(gamePath);
                        }
                        String path = file.getAbsolutePath();
                        int[] metadata = GameIcons.metadataNative(null, path);
                        // An empty metadata result and a zero first entry both mean no usable
                        // title id. Both raise the same UiIoException with a string resource.
                        if (metadata == null || metadata.length == 0) {
                            throw new UiIoException(2131559067);
                        }
                        int foundId = metadata[0];
                        if (foundId == 0) {
                            throw new UiIoException(2131559067);
                        }
                        titleId = foundId;
                    }

                    GameSettings gameSettings = new GameSettings(activity, titleId);
                    String[][] sections = gameSettings.readEntries();
                    // The catalog is read on this thread but applied through runOnUiThread,
                    // because views may only be changed on the UI thread.
                    DeferredUiTask updateTask = new DeferredUiTask(settings, titleId, sections, 18);
                    activity.runOnUiThread(updateTask);
                } catch (Exception ex) {
                    // Every failure is logged and handed, with the exception, to DeferredAction mode
                    // 22 on the UI thread. This includes an unresolved title id, a bad path and a
                    // catalog read error.
                    Log.e("Settings", "Settings catalog could not be loaded", ex);
                    DeferredAction errorTask = new DeferredAction(22, settings, ex);
                    activity.runOnUiThread(errorTask);
                }
                return;

            default:
                SettingsNavigator navigator = owner;
                // The reload is skipped once the navigator is no longer active.
                if (navigator.isActive()) {
                    navigator.reload();
                }
                return;
        }
    }
}
