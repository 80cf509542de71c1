/*
 * Serves CompatibilityActivity in two roles. As an observer, `f` receives a list update and may
 * start a report. As a ThrowingTask, `execute` runs one of four storage jobs chosen by `kind`.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public final class CompatibilityTask implements androidx.lifecycle.D_2, ThrowingTask {

    /**
     * 1 deletes the session file, 2 enables automatic reporting, 3 deletes reports, and any other
     * value clears the database; `f` ignores it.
     */
    public final int kind;

    public final CompatibilityActivity activity;

    public CompatibilityTask(CompatibilityActivity activity, int i) {

            this.kind = i;

            this.activity = activity;

        }

    @Override
    public void f(Object obj) {
            List list = (List)obj;

            CompatibilityActivity activity = this.activity;

            // Swallows exactly one update after `skipNextResult` is set, resetting the flag so the
            // next update is handled.
            if (activity.skipNextResult) {
                activity.skipNextResult = false;
            } else {
                // A report starts only when no upload, import or report is pending and no dialog
                // is showing.
                if (!activity.uploadPending && !activity.importPending && !activity.reportPending && !DialogStack.hasDialogs(activity)) {
                    activity.startReport();
                }
            }
        }

    @Override
    public void execute() throws FileNotFoundException {
            CompatibilityActivity activity;

            switch (this.kind) {
                case 1:
                    Context context = this.activity;

                    // The ResourceLock stays held across both the delete and the upload
                    // scheduling; ArchiveUtils.lock additionally guards the file delete.
                    try (ResourceLock lock = new ResourceLock(context, false)) {
                        synchronized (ArchiveUtils.lock) {
                            AtomicFile file = new AtomicFile(new File(context.getFilesDir(), "compatibility-session.enc"));
                            file.delete();
                        }
                        EmulatorUtils.schedulePlayerProgressUpload(context);
                    }
                    return;

                case 2:
                    activity = this.activity;

                    try (CompatibilityReportDatabase database = new CompatibilityReportDatabase(activity)) {
                        database.setPref("enabled", "true");
                        // Stores the current time in epoch milliseconds as a decimal string.
                        database.setPref("lastAutomatic", Long.toString(System.currentTimeMillis()));
                    }
                    CompatibilityUpload.enqueueAutomatic(activity);
                    // Cleared only after the preferences are written and the upload is scheduled;
                    // if either step throws, the flag stays true.
                    activity.reportPending = false;
                    return;

                case 3:
                    activity = this.activity;

                    try (CompatibilityReportDatabase database = new CompatibilityReportDatabase(activity)) {
                        database.deleteReports(null, false);
                    }
                    return;

                default:
                    activity = this.activity;

                    try (CompatibilityReportDatabase database = new CompatibilityReportDatabase(activity)) {
                        // Unlike case 3, this case also schedules an upload afterward.
                        database.clearAll();
                    }
                    CompatibilityUpload.enqueueAutomatic(activity);
                    return;
            }
        }
}
