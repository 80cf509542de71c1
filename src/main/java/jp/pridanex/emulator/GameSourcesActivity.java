/*
 * Manages the folders scanned for games and the folders left out of automatic scanning, on one
 * screen that switches between the two lists. refreshList rebuilds the rows from a CredentialStore
 * each time the view changes. Starting a scan sets scanning, shows a progress dialog and runs the
 * work on a single-thread executor, and postThrottledUpdate limits how often progress text is
 * posted. Back cancels a running scan first, then leaves the exclusion list, then finishes, and
 * onDestroy cancels and shuts the executor down.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/** Lists the game source folders and the folders excluded from automatic scanning. */
public final class GameSourcesActivity extends TvAwareActivity {
    public static final int DEFAULT_PAGE = 0;

    // One thread keeps scans serial without tying up the UI thread.
    public final ExecutorService scanExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set by startScan to false and by back or onDestroy to true.
     */
    public final AtomicBoolean cancelRequested = new AtomicBoolean();
    public boolean destroyed;
    public SidebarLayout toolbar;
    public LinearLayout listLayout;
    public TextView progressText;
    public AlertDialog progressDialog;
    public boolean scanning;
    public boolean showingExclusions;
    public CredentialStore sourceStore;
    /**
     * Holds the time of the last posted progress update, not of a click. startScan resets it to 0
     * so the first update of a scan always passes.
     */
    public long lastClickTime;

    // Posts at most one progress update every 250 ms.
    public static void postThrottledUpdate(GameSourcesActivity host, String read) {
        // With updates at 1000, 1100 and 1250 ms, the first is posted, the second dropped and the
        // third posted.
        long now = SystemClock.elapsedRealtime();
        if (now - host.lastClickTime < 250) return;
        host.lastClickTime = now;
        host.runOnUiThread(new DelayedDialogAction(host, read, 0));
    }

    /**
     * Folders not in this map are labelled with guest_folder.
     */
    public final HashMap<String, Integer> labelResIds = new HashMap<>();

    public final void addFolderRow(String primaryText, String settingValue,
                              Runnable action) {
        View row = SettingsTransfer.createRow(this, primaryText, "folder", false);
        row.setTag(settingValue);
        row.setOnClickListener(new ClickDispatcher(5, this, action));
        listLayout.addView(row, SettingsTransfer.createLayoutParams(this, -2, 8));
    }

    public final void refreshList() {
        // Both views start with the same help text; the exclusion view then returns early without
        // the add and excluded rows.
        toolbar.setCurrentTag(showingExclusions ? "sources:excluded" : "sources:roots");
        toolbar.titleView.setText(showingExclusions ? R.string.guest_excluded : R.string.guest_sources);
        listLayout.removeAllViews();
        listLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.guest_source_help), 15, 0xFFB8C0BC, false), SettingsTransfer.createLayoutParams(this, -2, 12));
        if (showingExclusions) {
            HashSet<String> excluded;
            // The exclusion set is read while holding CredentialStore.lock.
            synchronized (CredentialStore.lock) {
                excluded = sourceStore.getStringSetCopy("auto_scan_excluded");
            }
            // Sorted copies give a stable alphabetical order on every refresh.
            ArrayList<String> sorted = new ArrayList<>(excluded);
            Collections.sort(sorted);
            if (sorted.isEmpty()) listLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.guest_sources_empty), 16, 0xFFB8C0BC, false));
            for (String s : sorted)
                addFolderRow(s, "excluded:" + s, new DelayedDialogAction(this, s, 1));
            return;
        }
        addFolderRow(getString(R.string.guest_add_folder), "add", new GameSourcesRunnable(this, 1));
        addFolderRow(getString(R.string.guest_excluded), "excluded", new GameSourcesRunnable(this, 2));
        HashSet<String> folders = sourceStore.getGameFolders();
        ArrayList<String> sorted = new ArrayList<>(folders);
        Collections.sort(sorted);
        if (sorted.isEmpty()) listLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.guest_sources_empty), 16, 0xFFB8C0BC, false));
        for (String folder : sorted) {
            // Each row shows the folder path, then its enabled state and its label.
            int labelRes = labelResIds.getOrDefault(folder, R.string.guest_folder);
            String label = folder + "\n" + getString(sourceStore.isGameFolderEnabled(folder) ? R.string.guest_folder_active : R.string.guest_folder_disabled) + " · " + getString(labelRes);
            addFolderRow(label, folder, new DelayedDialogAction(this, folder, 2));
        }
    }

    public final void startScan(Action work, ResultConsumer onDone) {
        // Only one scan at a time, and none after onDestroy.
        if (scanning || destroyed) return;
        scanning = true;
        cancelRequested.set(false);
        lastClickTime = 0;
        progressText = SettingsTransfer.createLabel(this, getString(R.string.guest_scanning), 16, 0xFFF2F5F3, false);
        progressDialog = new DialogBuilder(this).setTitle(R.string.guest_sources)
                .setView(progressText)
                .setNegativeButton(android.R.string.cancel, new DialogClickListener6(6, this))
                .setOnCancelListener(new CancelHandler(5, this)).show();
        scanExecutor.execute(new DispatchRunnable4(this, work, onDone, 14));
    }

    @Override public final void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only a successful result for request code 701 with a Uri starts a scan of that location.
        if (request == 701 && result == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            startScan(new TaskRunner(11, this, uri)::call,
                    new DirectoryScanListener(this));
        }
    }

    @Override public final void onBackPressed() {
        // The first back during a scan only requests cancellation.
        if (scanning) { cancelRequested.set(true); return; }
        if (showingExclusions) { showingExclusions = false; refreshList(); return; }
        finish();
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GameLibrary(this, 3).syncGameFolders();
        sourceStore = new CredentialStore(this, 0);
        showingExclusions = savedInstanceState != null && savedInstanceState.getBoolean("exclusions");
        toolbar = new SidebarLayout(this, getString(R.string.guest_sources), new GameSourcesRunnable(this, 0), true);
        toolbar.backEnabled = new EnabledCheck(6, this);
        ScrollView scroll = new ScrollView(this);
        listLayout = SettingsTransfer.createColumn(this);
        scroll.addView(listLayout);
        toolbar.bodyLayout.addView(scroll, new LinearLayout.LayoutParams(-1, -1));
        refreshList();
    }

    @Override public final void onDestroy() {
        destroyed = true;
        cancelRequested.set(true);
        // The cancel flag is raised before shutdownNow, so running work can see it.
        scanExecutor.shutdownNow();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("exclusions", showingExclusions); super.onSaveInstanceState(outState);
    }
}
