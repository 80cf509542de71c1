package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Completes a save choice for MetadataController with a title, a source path, a target path and a
 * key. Choice 0 calls applyMetadata at once with an empty last argument. Any other choice shows a
 * progress dialog and runs a DialogTaskRunnable on the controller's support field, which is cast to
 * an Executor.
 */
public final class SaveDialogClickListener implements DialogInterface.OnClickListener {
    public final MetadataController store;
    public final String titleName;
    public final String sourcePath;
    public final String targetPath;
    public final String key;

    public SaveDialogClickListener(final MetadataController store, final String titleName, final String sourcePath,
            final String targetPath, final String key) {
        this.store = store;
        this.titleName = titleName;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.key = key;
    }

    @Override
    public final void onClick(final DialogInterface d, final int action) {
        final MetadataController fileBrowser = store;
        final String title = titleName;
        final String source = sourcePath;
        final String dest = targetPath;
        final String prompt = key;

        // Check which option was chosen.
        if (action == 0) {
            // Store without processing.
            fileBrowser.applyMetadata(title, source, dest, prompt,
                    "");
        } else {
            // Flag shared between the progress dialog and the task.
            final AtomicBoolean pending = new AtomicBoolean();

            // Show a progress dialog while the job runs.
            AlertDialog progress = fileBrowser.showProgress(pending);

            // Dispatch the job to the executor.
            ((Executor) fileBrowser.support).execute(new DialogTaskRunnable(fileBrowser,
                    source, dest, pending, progress, title, prompt));
        }
    }
}
