/*
 * Three steps share this runnable, chosen by which constructor built it. Kind 0 stores a chosen
 * file on a metadata entry and refreshes the launcher's game list. Kind 1 reads launcher names
 * from an archive and posts either a ChoiceOrBackupTask or, on failure, a DialogDismissRunnable to
 * the UI thread. Kind 2 closes the tools screen's dump dialog and reports the result. The
 * cancelled flag and dialog are shared with the code that started the task. Fields are typed
 * Object and cast in run, so each constructor must supply the types its kind expects.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/// Runs the steps of progress-dialog tasks for the metadata controller and
/// the tools screen.
///
/// The kind selects the step; each step checks cancellation and the state of
/// its owner before it touches the dialog.
public final class DialogTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final AtomicBoolean cancelled;
    public final AlertDialog dialog;
    public final Object extra;
    public final Serializable payload;

    /// Stores the state for finishing a tools-screen task.
    public DialogTaskRunnable(ToolsActivity target, Handler first, InstallCallback arg2, AlertDialog dialog, ArrayList<String> payload, AtomicBoolean cancelled, StringBuilder extra) {
        this.kind = 2;
        this.target = target;
        this.arg1 = first;
        this.arg2 = arg2;
        this.dialog = dialog;
        this.payload = payload;
        this.cancelled = cancelled;
        this.extra = extra;
    }

    /**
     * Kind 1: arg1 and arg2 are read as the hash and title id, while payload and extra are passed
     * unchanged to the next step.
     */
    public DialogTaskRunnable(MetadataController target, String arg1, String arg2, AtomicBoolean cancelled, AlertDialog dialog, String payload, String extra) {
        this.kind = 1;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.cancelled = cancelled;
        this.dialog = dialog;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Kinds 0 and 1 are told apart only by parameter order: here the cancelled flag and dialog
     * come before the four strings.
     */
    public DialogTaskRunnable(MetadataController target, AtomicBoolean cancelled, AlertDialog dialog, String arg1, String arg2, String payload, String extra) {
        this.kind = 0;
        this.target = target;
        this.cancelled = cancelled;
        this.dialog = dialog;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.payload = payload;
        this.extra = extra;
    }

    /// Runs the step selected by the kind.
    @Override
    public void run() {
        final AtomicBoolean cancelled = this.cancelled;
        final Dialog dialog = this.dialog;
        final Object extra = this.extra;
        final Serializable payload = this.payload;
        final Object arg2 = this.arg2;
        final Object arg1 = this.arg1;
        final Object target = this.target;
        switch (this.kind) {
            case 0 -> {
                String hash = (String) arg1;
                String titleId = (String) arg2;
                String kind = (String) payload;
                String file = (String) extra;
                MetadataController controller = (MetadataController) target;
                // If the controller is no longer active or the task was cancelled, nothing changes
                // and the dialog is left as it is.
                if (controller.isActive() && !cancelled.get()) {
                    dialog.dismiss();
                    try {
                        // If findEntry throws, the error is shown through the controller and
                        // dismissDialogs is skipped.
                        controller.findEntry(hash, titleId, kind).launchModule = file;
                        ((LauncherActivity) ((NameListSupplier)controller.peer).source).games.saveGames(null, null);
                        controller.dismissDialogs();
                        return;
                    } catch (IOException e) {
                        controller.showError(e);
                    }
                }
                return;
            }
            case 1 -> {
                String hash = (String) arg1;
                String titleId = (String) arg2;
                AtomicBoolean cancelled2 = cancelled;
                AlertDialog dialog2 = this.dialog;
                String kind = (String) payload;
                String file = (String) extra;
                MetadataController controller = (MetadataController) target;
                Activity activity = (Activity) controller.owner;
                // The ResourceLock stays open while the archive is read and the next step is posted.
                try (ResourceLock cacheRoot = new ResourceLock(activity.getFilesDir())) {
                    long before = MetadataController.fingerprint(activity, hash);
                    String[] launchers = ArchiveUtils.getLaunchers(activity, hash, titleId);
                    // The source must not change while it is being read.
                    if (before != MetadataController.fingerprint(activity, hash)) {
                        throw new UiIoException(R.string.file_changed_retry);
                    }
                    activity.runOnUiThread(new ChoiceOrBackupTask(controller, cancelled2, dialog2, kind, hash, file, launchers, titleId));
                } catch (IOException | RuntimeException e) {
                    activity.runOnUiThread(new DialogDismissRunnable(controller, cancelled2, dialog2, e, 0));
                }
                return;
            }
            default -> {
                ToolsActivity activity = (ToolsActivity) target;
                Handler handler = (Handler) arg1;
                // Pending progress updates are removed before the dialog is dismissed. taskRunning
                // is cleared even when the activity is closing.
                handler.removeCallbacks((InstallCallback) arg2);
                dialog.dismiss();
                activity.taskRunning = false;
                if (activity.isDestroyed() || activity.isFinishing()) return;
                ArrayList<String> kind = (ArrayList<String>) payload;

                boolean bk = kind.isEmpty();
                StringBuilder builder = (StringBuilder) extra;
                // With an empty list or after cancellation, the builder's summary is shown as
                // complete. Otherwise the overwrite question is asked, and the list is passed to
                // the keep-existing handler.
                if (bk || cancelled.get()) {
                    activity.refresh();
                    new DialogBuilder(activity).setTitle(R.string.game_dump_complete)
                            .setMessage(builder)
                            .setPositiveButton(android.R.string.ok, null).show();
                } else {
                    new DialogBuilder(activity).setTitle(R.string.dump_overwrite_title)
                            .setMessage(activity.getString(R.string.dump_overwrite_message) + "\n\n" + builder)
                            .setPositiveButton(R.string.keep_existing, new DialogClickListener4(26, activity, kind))
                            .setNegativeButton(android.R.string.cancel, (d, w) -> activity.refresh())
                            .setOnCancelListener(new CancelHandler( 9, activity)).show();
                }
                return;
            }
        }
    }
}
