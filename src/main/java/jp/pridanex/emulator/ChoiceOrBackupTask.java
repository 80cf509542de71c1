/*
 * Runs one of two MetadataController steps, chosen by the constructor. Mode 0 closes the progress
 * dialog and calls findEntry. It then lists the content hashes with the selected one checkmarked,
 * and tracks the new dialog in the owner's state list. Mode 1 holds a lock on the files directory
 * while it applies the layer option. It rejects the install if the game's fingerprint changed
 * meanwhile, and then posts a success or failure runnable to the UI thread. Both modes share the
 * cancellation flag and the progress dialog with the runnables they create.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChoiceOrBackupTask implements Runnable {
    final public int mode;
    public final MetadataController host;
    public final String gameKey;
    public final String folder;
    public final String selected;
    public final AtomicBoolean cancelled;
    public final AlertDialog progressDialog;
    public final String caption;
    public final Serializable payload;

    /**
     * A String payload selects mode 1, the install step.
     */
    public ChoiceOrBackupTask(MetadataController host, String gameKey, String folder, String selected,
                        AtomicBoolean cancelled, AlertDialog progressDialog, String caption,
                        String payload) {
        this.mode = 1;
        this.host = host;
        this.gameKey = gameKey;
        this.folder = folder;
        this.selected = selected;
        this.cancelled = cancelled;
        this.progressDialog = progressDialog;
        this.caption = caption;
        this.payload = payload;
    }

    /**
     * An options array selects mode 0, the chooser, and is kept in payload.
     */
    public ChoiceOrBackupTask(MetadataController host, AtomicBoolean cancelled, AlertDialog progressDialog,
                        String gameKey, String folder, String selected, String[] options, String caption) {
        this.mode = 0;
        this.host = host;
        this.cancelled = cancelled;
        this.progressDialog = progressDialog;
        this.gameKey = gameKey;
        this.folder = folder;
        this.selected = selected;
        this.payload = options;
        this.caption = caption;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                final MetadataController owner = host;
                final String game = gameKey;
                final String obtaining = folder;
                final String detail = selected;
                // When the host is inactive or the work was cancelled, it returns at once and does
                // not dismiss the progress dialog.
                if (!owner.isActive() || cancelled.get()) {
                    return;
                }
                progressDialog.dismiss();
                try {
                    // If findEntry throws, the error is shown and no chooser opens.
                    owner.findEntry(game, obtaining, detail);
                } catch (IOException exception) {
                    owner.showError(exception);
                    return;
                }

                final String[] xof = (String[]) payload;
                if (xof.length == 0) {
                    owner.showError(new UiIoException(R.string.metadata_pack_has_no_xof));
                    return;
                }
                // The labels are cloned, so the checkmark never reaches the xof array handed to
                // ChoiceClickListener.
                final String[] labels = xof.clone();
                for (int i = 0; i < labels.length; i++) {
                    // For example, a selected "ABC" is listed as "✓ ABC".
                    if (labels[i].equals(detail)) labels[i] = "\u2713 " + labels[i];
                }
                AlertDialog dialog = new DialogBuilder((Activity) owner.owner)
                        .setTitle(R.string.choose_content_hash)
                        .setItems(labels, new ChoiceClickListener(owner, game, obtaining,
                                caption, detail, xof))
                        .setNegativeButton(android.R.string.cancel, null).show();
                ((ArrayList) owner.current).add(dialog);
                return;
            }
            default: {
                final MetadataController owner = host;
                final String game = gameKey;
                final String obtaining = folder;
                final String detail = selected;
                final Activity activity = (Activity) owner.owner;
                // Try-with-resources releases the lock on every path, including when the exception
                // below is thrown.
                try (ResourceLock ignored = new ResourceLock(activity.getFilesDir())) {
                    // Fingerprints taken before and after the install must match. A difference
                    // means the game's metadata changed during the install, and that is reported
                    // as an error.
                    long updated = MetadataController.fingerprint(activity, game);
                    ArchiveUtils.requireLayerOption(activity, game, obtaining, detail);
                    if (updated != MetadataController.fingerprint(activity, game))
                        throw new UiIoException(R.string.metadata_changed_during_install);
                    activity.runOnUiThread(new DialogTaskRunnable(owner, cancelled, progressDialog, caption, game, (String) payload, detail));
                } catch (IOException | RuntimeException exception) {
                    activity.runOnUiThread(new DialogDismissRunnable(owner, cancelled, progressDialog, exception, 1));
                }
                return;
            }
        }
    }
};
