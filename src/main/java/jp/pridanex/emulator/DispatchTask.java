/*
 * Adapts one object to several callback interfaces. Each interface method casts target, payload
 * and extra to the types that method needs. Only execute() reads kind: 1 deletes compatibility
 * reports, 2 logs in through a CompatibilityActivity, and any other value logs in through a
 * PlayerAccountActivity. run() imports a driver, lookup() saves controller shortcuts under the
 * storage's shortcut lock, call() copies a temporary export file to a content Uri, and accept()
 * collects views for focus handling.
 */
package jp.pridanex.emulator;

import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class DispatchTask
        implements ProgressCallback, ThrowingTask, Job, RunnableSupplier, ViewStringCallback, Task {
    public final int kind;
    public final Object target;
    public final Serializable payload;
    public final Object extra;

    @Override
    public Runnable run() throws IOException {
        // Imports the driver named by payload into the activity's driver directory. It then hands
        // the caller a BackgroundRunnable of kind 18 built from the same activity and the Bundle
        // in extra, so the follow-up step runs only after a successful import.
        DriversActivity a = (DriversActivity) this.target;
        a.driverMenu.setOnClickListener(a.titleId, (String) this.payload);
        return new BackgroundRunnable(18, a, (Bundle) this.extra);
    }

    @Override
    public LookupResult lookup() {
        final ControllerShortcutsActivity a = (ControllerShortcutsActivity) this.target;
        final SettingsStorage repository = a.settings;
        final int profileId = a.titleId;
        // getClass() throws NullPointerException on a null storage, so a missing storage fails
        // here and not inside the lock.
        repository.getClass();
        // The shortcut list is checked by BindingEntry.checkShortcuts before the lock is taken, so
        // the save task only receives the list that check returns.
        final List shortcuts = BindingEntry.checkShortcuts((ArrayList) this.payload);
        // Runs the save inside withShortcutsLock; extra is the String handed to ShortcutSaveTask
        // with the profile id and false.
        return (LookupResult) repository.withShortcutsLock(
                new KeymapSaveTask(repository, (String) this.extra, profileId, false, shortcuts));
    }

    @Override
    public void execute() {
        switch (this.kind) {
            case 1:
                CompatibilityPage p = (CompatibilityPage) this.extra;
                int i = CompatibilityActivity.UNSET;
                CompatibilityActivity c = (CompatibilityActivity) this.target;
                c.getClass();
                String reportId = (String) this.payload;
                // The database object is opened per call and closed on both the normal and the
                // failing path; the catch block keeps the original error and attaches any close
                // failure as suppressed.
                CompatibilityReportDatabase b = new CompatibilityReportDatabase(c);
                try {
                    // A null report id deletes through deleteReports for the page's id. A given id
                    // removes only that row, and only while its state is 'draft' or 'ready', so
                    // reports in any other state are untouched.
                    if (reportId == null)
                        b.deleteReports(p.key, false);
                    else
                        b.getWritableDatabase().delete("reports", "id=? AND state IN ('draft','ready')", new String[]{reportId});
                } catch (Throwable t) {
                    try {
                        b.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                b.close();
                return;
            case 2:
                int i2 = CompatibilityActivity.UNSET;
                CompatibilityActivity jp = (CompatibilityActivity) this.target;
                jp.getClass();
                // payload and extra are passed to ArchiveUtils.loginWithPassword as two Strings in
                // that order.
                ArchiveUtils.loginWithPassword(jp, (String) this.payload, (String) this.extra);
                return;
            default:
                int i3 = PlayerAccountActivity.DEFAULT_MODE;
                PlayerAccountActivity a2 = (PlayerAccountActivity) this.target;
                a2.getClass();
                ArchiveUtils.loginWithPassword(a2, (String) this.payload, (String) this.extra);
                return;
        }
    }

    @Override
    public Object call() {
        try {
            // payload is the temporary export file and extra the destination document; the
            // temporary file is deleted in the finally block whether the copy succeeds or not.
            File file = (File) this.payload;
            Uri uri = (Uri) this.extra;
            int i = BackupActivity.DEFAULT_FLAGS;
            BackupActivity activity = (BackupActivity) this.target;
            try {
                try (InputStream input = new FileInputStream(file)) {
                    // Mode "wt" opens the destination for writing and truncates it, so an older,
                    // longer document leaves no trailing bytes.
                    try (OutputStream output = activity.getContentResolver().openOutputStream(uri, "wt")) {
                        NoOpListener.INSTANCE.getClass();
                        // Copies through the activity's progressListener; the explicit flush makes
                        // buffered bytes reach the provider before the stream closes.
                        EmulatorUtils.copyStream(input, output, activity.disposed);
                        output.flush();
                    }
                } catch (Exception e2) {
                    boolean isD;
                    try {
                        // Deletion is tried only for document Uris; any exception while deleting
                        // counts as not deleted.
                        isD = DocumentsContract.isDocumentUri(activity, uri)
                                && DocumentsContract.deleteDocument(activity.getContentResolver(), uri);
                    } catch (Exception e3) {
                        isD = false;
                    }
                    // The partially written export could not be removed
                    if (!isD) {
                        // When cleanup also failed, this UiIoException replaces the copy error;
                        // only a successful delete lets the original error through.
                        throw new UiIoException(2131559935);
                    }
                    throw e2;
                } finally {
                    try {
                        Files.deleteIfExists(file.toPath());
                    } catch (IOException e4) {
                        // A leftover temporary file is only logged, so it never turns a finished
                        // export into a failure.
                        Log.w("BackupTransfer", "Cannot remove temporary export", e4);
                    }
                }
                return Boolean.TRUE;
            } catch (Throwable t) {
                // Rethrows checked exceptions such as IOException unchanged, since call() declares
                // none.
                throw sneakyThrow(t);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * kind matters only to execute(); the other interface methods ignore it and rely on the casts
     * fitting the caller.
     */
    public DispatchTask(Object obj, Serializable serializable, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.payload = serializable;
        this.extra = obj2;
    }

    @Override
    public void accept(View view, String str) {
        // payload is a one-element View array used as an out-parameter. A shown, enabled view
        // whose tag string equals the saved "focus" value is stored there, and a later match
        // overwrites an earlier one.
        if (str.equals(((ViewStateRestorer) this.target).state.getString("focus")) && view.isShown() && view.isEnabled())
            ((View[]) this.payload)[0] = view;
        // Every focusable, enabled, shown view is appended to the list in extra, whether or not it
        // matched the saved focus.
        if (view.isFocusable() && view.isEnabled() && view.isShown())
            ((ArrayList) this.extra).add(view);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is unchecked at runtime, so any Throwable passes
        // through unwrapped. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)".
        throw (T) thrown;
    }
}
