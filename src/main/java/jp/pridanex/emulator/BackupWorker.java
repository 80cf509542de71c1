/*
 * Runs background work and result handling for the backup screen, with the constructor's mode
 * choosing the branch. run supplies data off the UI thread: mode 0 lists profiles, and any other
 * mode scans the backup directory for candidate folders. Both hold a ResourceLock on the app files
 * directory and first recover any pending settings transaction. accept then consumes a result for
 * the activity: list results open a new list page, modes 5 to 7 show a success toast, and any
 * other mode treats the input as a LoadResult and shows an import or failure dialog. onProgress
 * throttles byte progress to the UI.
 */
package jp.pridanex.emulator;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class BackupWorker implements ThrowingConsumer, ThrowingSupplier {
    /**
     * Selects which branch of onProgress, run and accept executes.
     */
    public final int mode;
    public final BackupActivity activity;

    public BackupWorker(BackupActivity act, int m) { activity = act; mode = m; }

    // Throttles progress updates to the UI to one every 250 ms.
    public void onProgress(long readBytes, long totalBytes) {
        // Both branches behave the same way, and activity.progressBytes holds the time of the last
        // posted update, not a byte count. A call at 1100 ms after one at 900 ms returns early,
        // while one at 1200 ms posts a UiTask carrying readBytes.
        switch (mode) {
            case 4: {
                long now = SystemClock.elapsedRealtime();
                if (now - activity.progressBytes < 250L) return;
                activity.progressBytes = now;
                activity.runOnUiThread(new UiTask(activity, readBytes, 0));
                break;
            }
            default: {
                long now = SystemClock.elapsedRealtime();
                if (now - activity.progressBytes < 250L) return;
                activity.progressBytes = now;
                activity.runOnUiThread(new UiTask(activity, readBytes, 0));
            }
        }
    }

    @Override
    public Object run() {
        // Every Throwable, checked ones included, goes through rethrow, so the caller sees the
        // original exception type rather than a wrapper.
        try {
        BackupActivity act = activity;
        switch (mode) {
        case 0: {
            // The lock stays held across recovery and listing, and try-with-resources closes it
            // even when the return leaves the block.
            try (ResourceLock lock = new ResourceLock(
                    act.appContext.getFilesDir())) {
                // Transaction recovery runs before the listing, so profiles are read from the
                // directory as it is after recovery.
                SettingsTransfer.recoverTransaction(act.getBackupDirectory());
                return BackupProfiles.listProfiles(act.getBackupDirectory());
            }
        }
        default: {
            List<BackupCandidate> results = new ArrayList<>();
            try (ResourceLock lock = new ResourceLock(
                    act.appContext.getFilesDir())) {
            File backupRoot = act.getBackupDirectory();
            SettingsTransfer.recoverTransaction(backupRoot);
            // listFiles returns null when the root is missing or unreadable, and an empty list is
            // returned in that case.
            File[] ases = backupRoot.listFiles();
            if (ases == null) return results;
            for (File asDir : ases) {
                // Only first-level entries named by exactly 16 hex digits pass, for example
                // "0123456789abcdef" but not "0123". Entries that fail isRealDirectory are skipped
                // as well.
                if (!asDir.getName().matches("[0-9A-Fa-f]{16}")
                        || !BackupActivity.isRealDirectory(asDir)) continue;
                File[] cons = asDir.listFiles();
                if (cons == null) continue;
                for (File conDir : cons) {
                    if (!conDir.getName().matches("[0-9A-Fa-f]{8}")
                            || !BackupActivity.isRealDirectory(conDir)) continue;
                    // With a nonzero titleId, only the 8-hex-digit folder whose name equals
                    // toText(titleId), ignoring case, is kept. A titleId of 0 keeps every title.
                    if (act.titleId != 0 && !conDir.getName()
                            .equalsIgnoreCase(BackupActivity.toText(act.titleId))) continue;
                    // Candidates are looked for only under the fixed "00000001" subfolder of each
                    // title folder.
                    File usbDir = new File(conDir, "00000001");
                    if (!BackupActivity.isRealDirectory(usbDir)) continue;
                    File[] hdds = usbDir.listFiles();
                    if (hdds == null) continue;
                    for (File hddDir : hdds) {
                        // Every entry that is not a symbolic link becomes a candidate. Its two
                        // parent names are stored upper-cased with Locale.ROOT, so the result does
                        // not depend on the device locale.
                        if (!Files.isSymbolicLink(
                                hddDir.toPath())) {
                            results.add(new BackupCandidate(hddDir,
                                asDir.getName().toUpperCase(Locale.ROOT),
                                conDir.getName()
                                    .toUpperCase(Locale.ROOT)));
                        }
                    }
                }
            }
            }
            // Sorting happens after the lock is released, using the key that ValueExtractor(3)
            // produces.
            results.sort(Comparator.comparing(new ValueExtractor(3)));
            return results;
        }
        }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    @Override
    public void accept(Object input) {
        BackupActivity act = activity;
        switch (mode) {
        case 1: {
            // Mode 1 and mode 3 differ only in the last constructor argument, 1 versus 0.
            BackupListRunnable cb = new BackupListRunnable(
                act, (List<BackupCandidate>) input, 1);
            // The previous back action is saved on backStack before cb replaces it, so it can be
            // restored from there. cb.run() then draws the list immediately.
            act.backStack.push(act.backAction);
            act.backAction = cb;
            cb.run();
            break;
        }
        case 3: {
            BackupListRunnable cb = new BackupListRunnable(
                act, (List<BackupCandidate>) input, 0);
            act.backStack.push(act.backAction);
            act.backAction = cb;
            cb.run();
            break;
        }
        case 5: {
            Toast.makeText(act, R.string.activity_backup_transfer_success,
                Toast.LENGTH_LONG).show();
            break;
        }
        case 6: {
            // A finished install drops the archive that the default branch stored in
            // transferSession.
            act.transferSession = null;
            Toast.makeText(act, R.string.activity_backup_install_success,
                Toast.LENGTH_LONG).show();
            break;
        }
        case 7: {
            Toast.makeText(act, R.string.activity_backup_restore_success,
                Toast.LENGTH_LONG).show();
            break;
        }
        default: {
            // A non-null source leads to the import confirmation. Otherwise result.failure is read
            // and must be non-null.
            LoadResult result = (LoadResult) input;
            ArchiveFile source = result.source;
            if (source != null) {
                // The archive is kept on the activity as the current transfer session, and closed
                // is cleared alongside it.
                act.transferSession = source;
                act.closed = false;
                MetadataController d = source.owner.metadata;
                String sz = Formatter.formatFileSize(act,
                    source.owner.size);
                String k = (String) d.owner;
                // The labels' kind picks the message. "profile" uses the profile text, with name
                // and subtitle joined by a middle dot; "title-saves" uses the saves text; anything
                // else uses the title text. Every message includes the entry count and the
                // formatted size.
                boolean isSave = k.equals("title-saves");
                boolean isProfile = k.equals("profile");
                String detail = (String) d.support;
                String nm = (String) d.pending;
                String summary;
                if (isProfile) {
                    summary = act.getString(R.string.activity_backup_detected_profile,
                        nm + " \u00b7 " + detail,
                        act.transferSession.owner.entries.size(), sz);
                } else {
                    summary = act.getString(isSave
                            ? R.string.activity_backup_detected_saves
                            : R.string.activity_backup_detected_title,
                        nm, detail, (String) d.peer,
                        act.transferSession.owner.entries.size(), sz);
                }
                // When the target file already exists, a warning is appended after a blank line
                // and the positive button text changes. Saves warn of an overwrite, and other
                // kinds say the item was already detected. BackupConfirmListener receives the same
                // flag.
                boolean exists = result.file.exists();
                if (exists) {
                    summary += "\n\n" + act.getString(isSave
                        ? R.string.activity_backup_warn_overwrite
                        : R.string.activity_backup_already_detected);
                }
                Dialog dialog = new DialogBuilder(act)
                    .setTitle(R.string.activity_backup_title_confirm)
                    .setMessage(summary).setPositiveButton(exists
                        ? 2131559958
                        : R.string.activity_backup_import,
                            new BackupConfirmListener(act, result, exists))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
                // DismissListener(0, act) runs on any dismissal, whether by a button, by cancel or
                // by back.
                dialog.setOnDismissListener(
                    new DismissListener(0, act));
                dialog.show();
            } else {
                // The note is built from the failure message, then the hint on its own line only
                // when the hint is non-empty. An unlock-key warning listing the license names,
                // comma-separated, is added when there are any.
                StringBuilder message = new StringBuilder();
                GameDetails failure = result.failure;
                message.append(failure.genre);
                String hint = failure.developer;
                message.append(hint.isEmpty() ? "" : "\n" + hint);
                String note = message.toString();
                List<String> licenses = failure.entries;
                if (!licenses.isEmpty()) {
                    note = note + "\n" + act.getString(R.string.activity_backup_unlock_key_warning,
                        TextUtils.join(", ", licenses));
                }
                // The summary shows the name, the title id as text, the item count, the license
                // count and the note.
                String info = act.getString(R.string.activity_backup_classification_summary,
                    failure.title, BackupActivity.toText(failure.titleId), failure.metadata.size(),
                    licenses.size(), note);
                // Both buttons get a BackupDialogListener for the same failure, told apart by 0
                // and 1.
                new DialogBuilder(act)
                    .setTitle(R.string.activity_backup_title_confirm)
                    .setMessage(info).setPositiveButton(2131559948,
                        new BackupDialogListener(act, failure, 0))
                    .setNeutralButton(R.string.activity_backup_clear_selection,
                        new BackupDialogListener(act, failure, 1)).show();
            }
            break;
        }
        }
    }
}
