/*
 * Applies a chosen metadata entry to a library game from the launcher: unless the progress
 * dialog was cancelled, the game found by uuid, path and old description gets the selection as
 * its description, the library is saved and the dialogs close; a failure is shown.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MetadataApplyTask implements Runnable {
    public final MetadataController controller;
    public final String path;
    public final String title;
    public final String selection;
    public final AtomicBoolean cancelled;
    public final AlertDialog dialog;
    public final String uuid;
    public final String description;

    public MetadataApplyTask(MetadataController controller, String path, String title, String selection,
                             AtomicBoolean cancelled, AlertDialog dialog, String uuid, String description) {
        this.controller = controller;
        this.path = path;
        this.title = title;
        this.selection = selection;
        this.cancelled = cancelled;
        this.dialog = dialog;
        this.uuid = uuid;
        this.description = description;
    }

    @Override
    public final void run() {
        // The library lives on the UI thread, so the change is made there.
        ((Activity) controller.owner).runOnUiThread(() -> {
            dialog.dismiss();
            if (cancelled.get()) return;
            try {
                controller.findEntry(uuid, path, description).launchModule = selection;
                ((LauncherActivity) ((NameListSupplier) controller.peer).source).games.saveGames(null, null);
                controller.dismissDialogs();
            } catch (Exception e) {
                controller.showError(e);
            }
        });
    }
}
