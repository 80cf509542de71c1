/*
 * Screen for backing up and restoring emulator profiles and saves: it shows a menu of options,
 * opens system document pickers for import and export, and runs one transfer at a time on a single
 * background thread behind a progress dialog. Navigation goes through backStack and goBack, which
 * does nothing while busy is set. The pending export file and import title are kept in fields and
 * saved with the instance state, so a picker result that arrives after the activity is recreated
 * still finds them. On teardown the screen is marked destroyed, the dialog is dismissed and the
 * transfer session is closed on the executor.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackupActivity extends TvAwareActivity {
    public static String toText(int a) {
        return String.format(Locale.ROOT, "", Integer.valueOf(a));
    }
    /**
     * True only for a directory that is not itself a symbolic link, so a symlink that points at a
     * directory is rejected.
     */
    public static boolean isRealDirectory(File file) {
        if (!file.isDirectory() || Files.isSymbolicLink(file.toPath())) return false;
        return true;
    }
    /**
     * It has a single thread, so queued transfers and cleanup tasks run strictly in the order they
     * were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written on the UI thread in onDestroy; volatile so that other threads see the change.
     */
    public volatile boolean destroyed;
    public Context appContext;
    public AlertDialog progressDialog;
    public LinearLayout contentLayout;
    public SidebarLayout screen;
    public final ArrayDeque<Runnable> backStack = new ArrayDeque<Runnable>();
    public Runnable backAction;
    public boolean busy;
    public boolean extraFlag;
    public int titleId;
    public int importTitleId;
    public File exportFile;
    public ArchiveFile transferSession;
    public TextView progressText;
    /**
     * A fresh instance is created at the start of each transfer, and onDestroy sets it; showError
     * reads it to choose between a toast and a dialog.
     */
    public AtomicBoolean disposed = new AtomicBoolean();
    public long progressBytes;
    public boolean closed;
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Does nothing while a transfer is running. With nothing stacked the activity finishes;
     * otherwise the newest step is popped, remembered as backAction and run.
     */
    public final void goBack() {
        if (busy) return;
        if (backStack.isEmpty()) {
            finish();
        } else {
            backAction = backStack.pop();
            backAction.run();
        }
    }

    public final void addOption(String string, Runnable runnable) {
        View view = SettingsTransfer.createRow(this, string, "folder", false);
        view.setOnClickListener(new ClickDispatcher(0, this, runnable));
        contentLayout.addView(view, SettingsTransfer.createLayoutParams(this, -2, 8));
    }

    /**
     * createDirectories does nothing when the directory already exists. Any failure is rethrown
     * unchecked, so callers never see a checked IOException.
     */
    public final File getBackupDirectory() {
        try {
            File file = EmulatorUtils.getProfilesDir(appContext);
            Files.createDirectories(file.toPath());
            return file;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * When bl is set the file is shared directly. Otherwise the file is remembered and the system
     * document creator opens with its name as the suggested title; the chosen target comes back in
     * onActivityResult under request code 62.
     */
    public final void createExport(File file, String string, boolean bl) throws IOException {
        if (bl) {
            EmulatorUtils.shareTransferFile(this, file, string);
        } else {
            exportFile = file;
            startActivityForResult(new Intent("android.intent.action.CREATE_DOCUMENT").setType(string).addCategory("android.intent.category.OPENABLE").putExtra("android.intent.extra.TITLE", file.getName()), 62);
        }
    }

    public final void showError(Exception exception) {
        // After a transfer is cancelled, only one specific UiIoException code still gets a dialog;
        // every other error becomes a long toast.
        if (disposed.get() && !(exception instanceof UiIoException && ((UiIoException)exception).code == 2131559935)) {
            Toast.makeText(this, 2131559930, Toast.LENGTH_LONG).show();
            return;
        }
        int n = 2131559937;
        if (exception instanceof CatalogException) {
            // Maps catalog error codes to messages: "conflict" and "changed" share one message,
            // and any unknown code gets the default message.
            n = switch (((CatalogException)exception).message) {
                case "conflict", "changed" -> 2131559934;
                case "too_large" -> 2131559938;
                case "no_space" -> 2131559942;
                case "hash_mismatch" -> 2131559936;
                case "io" -> 2131559937;
                default -> 2131559933;
            };
        }
        // For a UiIoException the text comes from DialogUtils.describeError instead of the mapped
        // resource.
        String string = exception instanceof UiIoException ? DialogUtils.describeError(this, exception) : this.getString(n);
        new DialogBuilder(this).setTitle(2131559945).setMessage(string).show();
    }

    public final void showStatus(int n) {
        // The tag is "backup:" followed by the title resource id, so each page gets its own tag.
        screen.setCurrentTag("backup:" + n);
        screen.titleView.setText(n);
        contentLayout.removeAllViews();
    }

    public final void showMainMenu() {
        this.showStatus(2131559974);
        TextView textView = SettingsTransfer.createLabel(this, this.getString(2131559946), 15, -4669252, false);
        contentLayout.addView((View)textView, SettingsTransfer.createLayoutParams(this, -2, 14));
        this.addOption(this.getString(2131559956), new ActivityStep(this, 5));
        this.addOption(this.getString(2131559964), new ActivityStep(this, 0));
        this.addOption(this.getString(2131559968), new ActivityStep(this, 1));
        this.addOption(this.getString(2131559947), new ActivityStep(this, 2));
    }

    /**
     * The id is stored because the picker result arrives later in onActivityResult;
     * onSaveInstanceState also saves it.
     */
    public final void pickImport(int n) {
        importTitleId = n;
        // Request code 61 sends the picked document to the import branch of onActivityResult.
        this.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT").setType("*/*").addCategory("android.intent.category.OPENABLE").addFlags(1), 61);
    }

    public final void runTransfer(ProgressCallback progressCallback, ThrowingConsumer throwingConsumer) {
        // Only one transfer can run at a time, and none can start after onDestroy.
        if (busy || destroyed) {
            return;
        }
        busy = true;
        // A new flag for each transfer, so a value set during an earlier transfer does not carry
        // over.
        disposed = new AtomicBoolean();
        progressBytes = 0L;
        progressText = SettingsTransfer.createLabel(this, this.getString(2131559977), 16, -854541, false);
        progressDialog = new DialogBuilder(this).setTitle(2131559974).setView(progressText).setNegativeButton(android.R.string.cancel, new CancelClickListener2(1, this)).setOnCancelListener(new CancelHandler(1, this)).create();
        progressDialog.show();
        // The dialog is shown before the work is queued, so it is already on screen when the
        // background task starts.
        executor.execute(new DispatchRunnable4(this, progressCallback, throwingConsumer, 7));
    }

    @Override
    public final void onActivityResult(int n, int n2, Intent intent) {
        super.onActivityResult(n, n2, intent);
        // -1 is RESULT_OK. A cancelled picker, or one that returned no URI, takes this branch.
        if (n2 != -1 || intent == null || intent.getData() == null) {
            if (n == 62 && this.exportFile != null) {
                File file = this.exportFile;
                // The field is cleared before the task is queued, so the same file is not handed
                // on twice.
                this.exportFile = null;
                DispatchRunnable3 runnable = new DispatchRunnable3(8, file);
                executor.execute(runnable);
            }
            return;
        }
        if (n == 61) {
            Uri uri = intent.getData();
            int importTitle = importTitleId;
            // The import uses the title id captured when the picker was opened, not the current
            // intent's id.
            runTransfer(new ProfileImporter(this, uri, importTitle), new BackupWorker(this, 9));
        } else if (n == 62 && this.exportFile != null) {
            File file = this.exportFile;
            // Cleared before the transfer starts, so a later result cannot reuse the same file.
            this.exportFile = null;
            Uri uri = intent.getData();
            runTransfer(new DispatchTask(this, file, uri, 0), new BackupWorker(this, 5));
        }
    }

    @Override
    public final void onBackPressed() {
        this.goBack();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        ScrollView scrollView;
        String string;
        super.onCreate(bundle);
        appContext = this.getApplicationContext();
        // Defaults to 0 when the intent has no title_id.
        titleId = this.getIntent().getIntExtra("title_id", 0);
        screen = new SidebarLayout(this, this.getString(2131559974), new ActivityStep(this, 3), true);
        screen.backEnabled = new EnabledCheck(0, this);
        scrollView = new ScrollView((Context)this);
        contentLayout = SettingsTransfer.createColumn((Context)this);
        scrollView.addView((View)contentLayout);
        screen.bodyLayout.addView((View)scrollView, new LinearLayout.LayoutParams(-1, -1));
        if (bundle != null) {
            // Falls back to the intent's title id when nothing was saved.
            importTitleId = bundle.getInt("import_title", titleId);
            string = bundle.getString("export_file");
            if (string != null) {
                try {
                    // Only a bare file name is saved. It is resolved inside the transfers
                    // directory and accepted only if it passes the name check and is a regular
                    // file that is not a symlink; an IOException leaves exportFile null.
                    if (string.matches("")) {
                        File file = new File(EmulatorUtils.getTransfersDir(this), string);
                        if (file.isFile() && !Files.isSymbolicLink(file.toPath())) {
                            exportFile = file;
                        }
                    }
                }
                catch (IOException ignored) {}
            }
        }
        backAction = new ActivityStep(this, 4);
        this.showMainMenu();
        // The transfer_page extra can open the screen straight into a profiles or saves transfer;
        // any other value leaves just the main menu.
        string = this.getIntent().getStringExtra("transfer_page");
        if ("profiles".equals(string)) {
            this.runTransfer(new BackupWorker(this, 0), new BackupWorker(this, 1));
        } else if ("saves".equals(string)) {
            this.runTransfer(new BackupWorker(this, 2), new BackupWorker(this, 3));
        }
    }

    @Override
    public final void onDestroy() {
        // Set first, so runTransfer refuses any new work from this point on.
        destroyed = true;
        disposed.set(true);
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        ArchiveFile closeable = transferSession;
        // shutdown still runs tasks that are already queued, so this close task runs after any
        // transfer queued ahead of it.
        executor.execute(new StreamCloseTask(closeable, 0));
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        File file = exportFile;
        if (file != null) {
            // Only the name is stored; onCreate looks the file up again in the transfers
            // directory.
            bundle.putString("export_file", file.getName());
        }
        bundle.putInt("import_title", importTitleId);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable escape without a throws clause; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
