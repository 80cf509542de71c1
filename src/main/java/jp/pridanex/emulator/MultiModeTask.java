/*
 * Holds its arguments in untyped fields whose meaning depends on the mode, and casts them back in
 * run. Mode 0 writes one GPU setting under a files-directory lock when titleId is nonzero, then
 * posts a success or error runnable carrying the token. Mode 1 loads a controller file and posts
 * mode 2 with the same sequence number to the main handler. Mode 2 hands the result to the
 * callback only if the request is still current, and otherwise deletes a loaded file.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.os.Bundle;

import java.io.File;

// Mode 0 saves a GPU setting; modes 1 and 2 load a controller file and hand it to the callback.
public final class MultiModeTask implements Runnable {
    public final int mode;
    /**
     * In mode 0 this is the GPU activity. In mode 1 it is the file source to load, and in mode 2
     * it is the loaded result.
     */
    public final Object target;
    /**
     * In mode 0 this is the setting value, where null means clear the key. In modes 1 and 2 it is
     * the ControlsActivity.
     */
    public final Object host;
    public final long token;
    /**
     * In mode 0 this is the setting key. In modes 1 and 2 it is the progress dialog.
     */
    public final Object extra;
    /**
     * In mode 0 this is the Bundle passed on to the success runnable. In modes 1 and 2 it is the
     * result callback.
     */
    public final Object callback;

    public MultiModeTask(GpuCompatibilityActivity activity, String value, String key, long token, Bundle state) {
        this.mode = 0;
        this.target = activity;
        this.host = value;
        this.extra = key;
        this.token = token;
        this.callback = state;
    }

    public MultiModeTask(Object result, ControlsActivity activity, long token, AlertDialog dialog, functions.ControllerFileCallback resultCallback, int mode) {
        this.mode = mode;
        this.target = result;
        this.host = activity;
        this.token = token;
        this.extra = dialog;
        this.callback = resultCallback;
    }

    @Override
    public void run() {
        final Object payload = callback;
        final Object source = extra;
        final Object variant = host;
        final Object editor = target;
        switch (mode) {
            case 0: {
                final long token = this.token;
                final Bundle soundtrack = (Bundle) payload;
                final var self = (GpuCompatibilityActivity) editor;
                try {
                    // The lock is taken only for a specific title, that is when titleId is
                    // nonzero.
                    ResourceLock lock = self.titleId != 0 ?
                            new ResourceLock(self.getFilesDir()) : null;
                    try {
                        // A null value removes the key through set. Otherwise setAll writes one
                        // key and value pair.
                        if (variant == null) self.settings.setValue((String) source, null);
                        else self.settings.setAll(new String[]{(String) source},
                                new String[]{(String) variant});
                    } catch (Throwable failure) {
                        // The lock is closed on failure by hand, and any close error is attached
                        // as suppressed before the original failure is rethrown.
                        if (lock != null) {
                            try {
                                lock.close();
                            } catch (Throwable closeFailure) {
                                failure.addSuppressed(closeFailure);
                            }
                        }
                        throw failure;
                    }
                    // The lock is released before the UI runnable is posted.
                    if (lock != null) lock.close();
                    self.runOnUiThread(new GpuCompatibilityTask(self, token, soundtrack, 1));
                } catch (Exception failure) {
                    // Any failure, including one raised by closing the lock, is posted with the
                    // same token.
                    self.runOnUiThread(new GpuErrorRunnable(self, token, failure, 1));
                }
                return;
            }
            case 1: {
                var controller = (functions.ControllerFileSource) editor;
                var category = (ControlsActivity) variant;
                long sequence = token;
                AlertDialog dialog = (AlertDialog) source;
                functions.ControllerFileCallback callback = (functions.ControllerFileCallback) payload;
                try {
                    Object result = controller.invoke();
                    if (result instanceof File) {
                        // The file is registered before the destroyed check. If the activity is
                        // already destroyed, the file is unregistered and deleted here instead of
                        // being posted.
                        category.pendingTransferFiles.add((File) result);
                        if (category.destroyed.get()) {
                            category.pendingTransferFiles.remove(result);
                            ((File) result).delete();
                            return;
                        }
                    }
                    // The result goes to the main thread as mode 2, which takes over any loaded
                    // file.
                    category.mainHandler.post(new MultiModeTask(result, category, sequence, dialog, callback, 2));
                } catch (Exception throwable) {
                    category.mainHandler.post(new UiTaskRunnable(sequence, category, dialog, throwable));
                }
                return;
            }
            default: {
                var category = (ControlsActivity) variant;
                // The file is unregistered first on every path, so from here mode 2 alone decides
                // whether it is kept or deleted.
                if (editor instanceof File) category.pendingTransferFiles.remove(editor);
                // When the sequence is stale, the activity is closing or the dialog is no longer
                // showing, the result is dropped and a loaded file is deleted.
                if (token != category.requestId
                        || category.isFinishing() || category.isDestroyed()
                        || !((AlertDialog) source).isShowing()) {
                    if (editor instanceof File) ((File) editor).delete();
                    return;
                }
                AlertDialog dialog = (AlertDialog) source;
                dialog.dismiss();
                // activity.dialog is cleared before the callback runs.
                category.dialog = null;
                functions.ControllerFileCallback callback = (functions.ControllerFileCallback) payload;
                callback.invoke(editor);
                return;
            }
        }
    }
}
