/*
 * Per-title or global tool pages of the emulator core: installed content and package install,
 * saves, profiles and one profile's fields, patches, title updates, storage and stats. The page
 * comes from the "page" extra (title_id selects a title, 0 = all titles). refresh lists the page's
 * rows from native code on the worker and RatingClickListener (kind 4) rebuilds the screen from
 * them: actions on the left, rows and details on the right, a status line below; the patches page
 * lists the title's installed patch files (PatchSettingsTransfer), and UiUpdateTask (kind 0) builds
 * the storage and title updates pages from the content folder's entries (contentInfo). Edits go
 * back to native code through ActionTask2 (AndroidTools.changeNative), a patch switch through
 * switchPatch, and packages picked with the document picker are installed by FileInstallRunnable
 * behind a progress dialog.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ToolsActivity extends TvAwareActivity {
    // Read by callers so that this class, and through it the native library, is initialized.
    public static final int CLASS_INIT;
    public static final int DEFAULT_FLAG;
    public static final int DEFAULT_MODE;
    public static final int DEFAULT_STATE;
    public static final int STATE_NONE;
    public static final int REQUEST_CODE;
    /** Request code of the package and content picker. */
    public static final int PICK_CONTENT = 7201;
    /** Most rows one page lists. */
    public static final int MAX_ROWS = 512;

    static {
        CLASS_INIT = AppNativeLoader.DEFAULT_FLAGS;
        DEFAULT_FLAG = 0;
        DEFAULT_MODE = 0;
        DEFAULT_STATE = 0;
        STATE_NONE = 0;
        REQUEST_CODE = PICK_CONTENT;
    }

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The tools session of the native side; 0 until onCreate opened it. */
    public long nativeHandle;
    /** The page shown: content, install, saves, profiles, profile, patches, title_updates, storage or stats. */
    public String section;
    /** The page whose content the picker adds to: "install" installs packages, others add content. */
    public String action = "";
    public int titleId;
    public int userId;
    /** The title or profile picked on a list page, or 0. */
    public long selectedTitleId;
    public int selectedSection;
    public int selectedItem;
    public String itemId = "";
    /** Bumped by every refresh, so the header's saved view state follows the page contents. */
    public int revision;
    public SidebarLayout header;
    public SidebarLayout toolbar;
    public LinearLayout actionsLayout;
    public LinearLayout actionsPanel;
    public LinearLayout tabBar;
    public LinearLayout contentLayout;
    public LinearLayout contentList;
    public LinearLayout contentPanel;
    public TextView statusText;
    public TextView statusView;
    public boolean loading;
    public boolean busy;
    public boolean running;
    public boolean taskRunning;
    public boolean checkingTransfer;
    /** Set while the screen fills switches, so their listeners do not record the initial state. */
    public boolean suppressed;
    public boolean closed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        titleId = intent.getIntExtra("title_id", 0);
        section = intent.getStringExtra("page");
        if (section == null) section = "content";
        nativeHandle = AndroidTools.beginInstallNative();

        header = new SidebarLayout(this, getString(titleFor(section)), this::finish, true);
        toolbar = header;
        LinearLayout columns = SettingsTransfer.createRow(this);
        actionsLayout = SettingsTransfer.createColumn(this);
        contentLayout = SettingsTransfer.createColumn(this);
        actionsPanel = actionsLayout;
        tabBar = actionsLayout;
        contentList = contentLayout;
        contentPanel = contentLayout;
        ScrollView actionsScroll = new ScrollView(this);
        actionsScroll.addView(actionsLayout);
        ScrollView contentScroll = new ScrollView(this);
        contentScroll.addView(contentLayout);
        columns.addView(actionsScroll, new LinearLayout.LayoutParams(0, -1, 1.0f));
        columns.addView(contentScroll, new LinearLayout.LayoutParams(0, -1, 2.0f));
        statusText = SettingsTransfer.createLabel(this, "", 14, -4669252, false);
        statusView = statusText;
        header.bodyLayout.addView(columns, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        header.bodyLayout.addView(statusText, new LinearLayout.LayoutParams(-1, -2));
        setContentView(header);
        refresh();
    }

    /** String resource of a page's title. */
    public static int titleFor(String section) {
        switch (section) {
            case "install": return R.string.settings_content_install_title;
            case "saves": return R.string.settings_saves_title;
            case "profiles":
            case "profile": return R.string.settings_profiles_title;
            case "patches": return R.string.settings_content_patches_title;
            case "title_updates": return R.string.settings_title_updates_title;
            case "storage": return R.string.settings_storage_title;
            case "stats": return R.string.gameinfo_label_format;
            default: return R.string.settings_content_title;
        }
    }

    /** The label of a profile field key: its string resource profile_<key> where one exists, else the key. */
    public String labelFor(String key) {
        int id = getResources().getIdentifier("profile_" + key, "string", getPackageName());
        return id != 0 ? getString(id) : key;
    }

    /**
     * Lists the page again on the worker and rebuilds it on the UI thread. Safe from any thread.
     */
    public void refresh() {
        if (closed) return;
        // A title picked from all titles' update list becomes the page's title: its updates to
        // choose from.
        if (section.equals("title_updates") && titleId == 0) titleId = selectedSection;
        final String page = section;
        final long selected = selectedTitleId;
        loading = true;
        executor.execute(() -> {
            String[][] rows;
            try {
                if (page.equals("storage") || page.equals("title_updates")) {
                    boolean updates = page.equals("title_updates") && titleId != 0;
                    runOnUiThread(new UiUpdateTask(this, contentInfo(), page.equals("title_updates"),
                            updates ? new GameSettings(this, titleId).getSetting("title_update_selection")[4] : "",
                            updates ? TitleUpdates.listNative(nativeHandle, titleId, MAX_ROWS) : new String[0][]));
                    return;
                }
                rows = page.equals("patches") ? patchRows()
                        : AndroidTools.listNative(nativeHandle, page, MAX_ROWS, page.equals("profile") ? selected : Integer.toUnsignedLong(titleId));
            } catch (Exception e) {
                showError(e);
                return;
            }
            if (rows == null) rows = new String[0][];
            revision++;
            runOnUiThread(new RatingClickListener(this, rows, titleId != 0, 4));
        });
    }

    /**
     * The content folder's entries (ContentDeleter.buildEntry) of the page's title, or of every
     * title with none; what lies there that is no content entry is left out. On the worker.
     */
    public TitleInfo contentInfo() throws IOException {
        ContentDeleter deleter = new ContentDeleter(this);
        Path root = deleter.rootDirectory();
        String owner = ContentDeleter.fileIdentity(root);
        ArrayList<ContentEntry> entries = new ArrayList<>();
        Path device = root.resolve("0000000000000000");
        for (Path title : Files.isDirectory(device) ? ContentDeleter.listEntries(device) : new ArrayList<Path>()) {
            for (Path type : Files.isDirectory(title) ? ContentDeleter.listEntries(title) : new ArrayList<Path>()) {
                for (Path item : Files.isDirectory(type) ? ContentDeleter.listEntries(type) : new ArrayList<Path>()) {
                    try {
                        ContentEntry entry = deleter.buildEntry(owner, root, item);
                        if (titleId == 0 || entry.count == titleId) entries.add(entry);
                    } catch (UiIoException notAnEntry) {
                        // Headers and folders of other content types.
                    }
                }
            }
        }
        return new TitleInfo(Files.isDirectory(root), entries);
    }

    /** The patches page's rows, one a patch of the title's installed patch files: file, name, file, name, enabled. */
    public String[][] patchRows() throws java.io.IOException, org.json.JSONException {
        ArrayList<String[]> rows = new ArrayList<>();
        for (PatchGroup group : PatchSettingsTransfer.loadPatches(this, titleId)) {
            for (Object item : group.patches) {
                PatchReference patch = (PatchReference) item;
                rows.add(new String[]{group.fileName, patch.name, group.fileName, patch.name, Boolean.toString(patch.enabled)});
            }
        }
        return rows.toArray(new String[0][]);
    }

    /**
     * Switches one patch ("name:true" or "name:false") of a patch file: the core edits the file's
     * text, which is written back under the files lock, and the page is listed again. On the worker.
     */
    public void switchPatch(String fileName, String change) {
        int split = change.lastIndexOf(':');
        try (ResourceLock lock = new ResourceLock(getFilesDir())) {
            for (PatchGroup group : PatchSettingsTransfer.loadPatches(this, titleId)) {
                if (group.fileName.equals(fileName)) {
                    PatchCatalog.writeFileText(new android.util.AtomicFile(new java.io.File(new java.io.File(getFilesDir(), "patches"), fileName)),
                            PatchSettingsTransfer.editNative(group.source, titleId, new String[][]{{change.substring(0, split), change.substring(split + 1)}}));
                }
            }
        } catch (Exception e) {
            showError(e);
            return;
        }
        refresh();
    }

    /** Switches to the page named by section (set by the caller) and lists it. */
    public void showPage() {
        itemId = Long.toHexString(selectedTitleId);
        refresh();
    }

    /** Adds an action button; the page builder moves the buttons into the actions column. */
    public void addAction(String label, Runnable action) {
        Button button = SettingsTransfer.createRow(this, label, "", false);
        button.setOnClickListener(v -> {
            if (!busy && !running) action.run();
        });
        contentLayout.addView(button, SettingsTransfer.createLayoutParams(this, -2, 5));
    }

    /** A checkable row of a choice list: checked when value is the selected one. */
    public void addOption(String label, String value, String selected) {
        Button button = SettingsTransfer.createRow(this, label, value.equals(selected) ? "check" : "", value.equals(selected));
        button.setActivated(value.equals(selected));
        button.setOnClickListener(v -> {
            if (!running) {
                running = true;
                statusText.setText(R.string.tools_working);
                executor.execute(new ToolsActionTask2(this, value, 0));
            }
        });
        contentLayout.addView(button, SettingsTransfer.createLayoutParams(this, -2, 5));
    }

    /** Sends one change of the page to native code on the worker; dialog, if any, is closed there. */
    public void applyChange(String change, String key, String value, AlertDialog dialog) {
        if (change.equals("patch")) {
            executor.execute(() -> switchPatch(key, value));
            return;
        }
        executor.execute(new ActionTask2(this, change, key, value, dialog));
    }

    /** Shows one content entry; its positive button deletes it. */
    public void showEntry(ContentEntry entry) {
        new DialogBuilder(this).setTitle(entry.label)
                .setMessage(entry.body + (entry.footer == null || entry.footer.isEmpty() ? "" : "\n\n" + entry.footer))
                .setPositiveButton(R.string.tools_delete_all, (d, w) -> {
                    busy = true;
                    statusText.setText(R.string.tools_working);
                    executor.execute(new ToolsActionRunnable(this, entry, 3));
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Edits one text value of the page (for example a profile field) in a dialog. */
    public void showEntry(String change, String key, String value, String title) {
        EditText input = new EditText(this);
        input.setText(value);
        input.setSingleLine(true);
        AlertDialog dialog = new DialogBuilder(this).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new DialogClickListener(this, change, key, input, dialog, 2));
    }

    /** Opens the document picker for packages or content files of this page. */
    public void pickContent() {
        action = section;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_CONTENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_CONTENT || resultCode != RESULT_OK || data == null) return;
        ArrayList<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (!uris.isEmpty()) showItems(uris, false);
    }

    /**
     * Installs or adds the picked files behind a progress dialog; keepData keeps data that
     * already exists. Cancel stops after the current file.
     */
    public void showItems(ArrayList uris, boolean keepData) {
        if (taskRunning) return;
        taskRunning = true;
        LinearLayout layout = SettingsTransfer.createColumn(this);
        TextView progressText = SettingsTransfer.createLabel(this, "", 14, -854541, false);
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(true);
        layout.addView(progressText);
        layout.addView(bar);
        AtomicBoolean cancelled = new AtomicBoolean();
        AlertDialog dialog = new DialogBuilder(this).setTitle(titleFor(section)).setView(layout).setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    cancelled.set(true);
                    executor.execute(() -> AndroidTools.installProgressNative(nativeHandle, true));
                }).show();
        Handler progress = new Handler(Looper.getMainLooper());
        InstallCallback poller = new InstallCallback(this, progress, bar);
        progress.post(poller);
        executor.execute(new FileInstallRunnable(this, uris, cancelled, progressText, bar, keepData, nativeHandle, progress, poller, dialog));
    }

    /** Shows a failed step in the status line. Safe from any thread. */
    public void showError(Exception e) {
        Log.w("X360Tools", "Tool action failed", e);
        runOnUiThread(() -> {
            busy = false;
            running = false;
            loading = false;
            if (!isDestroyed()) statusText.setText(getString(2131559060, DialogUtils.describeError(this, e)));
        });
    }

    @Override
    public void onDestroy() {
        closed = true;
        handler.removeCallbacksAndMessages(null);
        final long session = nativeHandle;
        executor.execute(() -> AndroidTools.endInstallNative(session));
        executor.shutdown();
        super.onDestroy();
    }
}
