/*
 * The launcher ("shell"): hosts GameLibraryView (about panel, pinned, recent and all games as
 * list, cover flow or grid, search, pins, the Start carousel) over the game library. Startup runs
 * in two steps, DeferredAction 0 on the executor (transfer recovery, legacy import) and
 * DispatchRunnable4 5 on the UI thread (library, folder watcher, icons, views, receivers). It adds
 * games from a picked file (request 10) or folder (request 11), resumes a launch after the
 * all-files-access settings (request 12), opens the other pages by key, the launcher menu by
 * Menu and the add-games choice by Select, and keeps its state
 * across recreation.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class LauncherActivity extends TvAwareActivity {
    /** Launchers alive in the process. */
    public static int activeCount;
    public static final int CLASS_INIT = 0;
    public static final int classFlag = 0;
    public static final int STABILITY = 0;
    public static final int DEFAULT_STATE = 0;
    /** Request code of the game-file picker. */
    public static final int REQUEST_CODE = 10;
    /** The about panel. */
    public static final int DEFAULT_SECTION = 0;

    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "Launcher"));
    public final AtomicBoolean cancelRequested = new AtomicBoolean();
    public final ArrayList<String> warnings = new ArrayList<>();
    public final ArrayList<String> artworkWarnings = new ArrayList<>();
    /** Names offered to the search field. */
    public final ArrayList<String> names = new ArrayList<>();

    public GameLibrary games;
    public GameDirectoryWatcher folderWatcher;
    public GameIcons gameIcons;
    public SharedPreferences androidSettings;
    public SharedPreferences prefs;
    public UpdateNotifier profileBatch;
    public DialogManager downloadController;
    public AnnouncementManager announcementManager;
    public GameLibraryView libraryView;
    /** The settings dashboard while it is shown in the launcher, else null. */
    public SettingsNavigator settingsNavigator;
    public GameLibraryView progressView;
    public String progressText;
    public LauncherItemTask pendingItem;
    public AlertDialog activeDialog;
    public AlertDialog artworkDialog;
    public String query = "";
    public String searchQuery = "";
    public String relocateId;
    public Bundle settingsDashboardState;
    public Bundle libraryNavigationState;
    public int badgeCount = -1;
    public long lastDeliveryTime;

    public boolean paused;
    public boolean resumed;
    public boolean suspended;
    public boolean busy;
    public boolean launching;
    public boolean launchCheckPending;
    public boolean importing;
    public boolean exporting;
    public boolean dialogShown;
    public boolean dialogOpen;
    public boolean scanning;
    public boolean pendingRefresh;
    public boolean refreshing;
    public boolean refreshPosted;
    public boolean listDirty;
    public boolean listShown;
    public boolean gamesObserved;
    public boolean menuLocked;
    public boolean historyLocked;
    public boolean showingSettings;
    public boolean startupPending;
    public boolean setupOffered;
    public boolean setupInFlight;
    public boolean receiverRegistered;
    public boolean artworkDialogShown;

    /** The compatibility reports' badge: update recounts it on the executor. */
    public final SessionCallbacks reportStore = new SessionCallbacks(this);
    /** Told when a compatibility report finished: refreshes the badge and offers the draft for rating. */
    public final BroadcastReceiver compatibilityReceiver = new BroadcastHandler(4, this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeCount++;
        prefs = getSharedPreferences("android_settings", 0);
        startupPending = savedInstanceState == null;
        executor.execute(new DeferredAction(0, this, savedInstanceState));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String page = intent.getStringExtra("metro_page");
        if (page != null && libraryView != null) {
            openPage(page);
        }
    }

    /** Builds the library view (called once the library is loaded). */
    public void initViews() {
        GameLibraryView view = new GameLibraryView(this, gameIcons, games != null ? (SharedPreferences) games.store
                : getSharedPreferences("android_library", 0), new RecommendedSettingsManager(this), libraryNavigationState);
        libraryView = view;
        progressView = view;
        setContentView(view);
        if (query != null && !query.isEmpty()) {
            view.searchField.setText(query);
        }
        gamesObserved = true;
    }

    /** Reloads the library from storage, shows it and reads the metadata of new or changed files. */
    public void refreshLibrary() {
        games = new GameLibrary(this, 3);
        refreshList();
        if (!refreshing) {
            refreshing = true;
            executor.execute(new LauncherScanTask(this, games.dedupeGames(), 0));
        }
    }

    /** Shows the current library entries, hidden ones left out, in the chosen sort order. */
    public void refreshList() {
        if (games == null || libraryView == null) {
            return;
        }
        ArrayList<GameEntry> visible = new ArrayList<>();
        names.clear();
        for (GameEntry entry : games.dedupeGames()) {
            if (!entry.hidden) {
                visible.add(entry);
                names.add(entry.name);
            }
        }
        SharedPreferences library = (SharedPreferences) games.store;
        java.util.HashMap<String, Long> counts = new java.util.HashMap<>();
        for (GameEntry entry : visible) {
            long played = Math.max(entry.lastPlayed, entry.titleId == 0 ? 0L : library.getLong("history_" + entry.titleId, 0L));
            if (played > 0L) {
                counts.merge(entry.displayId(), played, Math::max);
            }
        }
        libraryView.playCounts = counts;
        int sort = prefs.getInt("library_sort", 0);
        Comparator<GameEntry> byName = Comparator.comparing(e -> e.name.toLowerCase(Locale.ROOT));
        visible.sort(sort == 1 ? Comparator.<GameEntry>comparingLong(e -> -e.lastPlayed).thenComparing(byName) : byName);
        libraryView.games = visible;
        libraryView.rebuild();
        updateEmptyState();
        updateStatus();
    }

    public void updateStatus() {
        if (libraryView != null) {
            libraryView.updateStatus();
        }
    }

    /** The footer says the library is empty, or shows the scan progress while one runs. */
    public void updateEmptyState() {
        if (libraryView == null || libraryView.footerView == null) {
            return;
        }
        if (scanning && progressText != null) {
            libraryView.footerView.setText(progressText);
        } else if (libraryView.games.isEmpty()) {
            libraryView.footerView.setText(R.string.no_games_found);
        }
    }

    /** (Re)starts watching the active game folders for new game files. */
    public void startFolderWatcher() {
        if (folderWatcher == null || games == null) {
            return;
        }
        CredentialStore sources = (CredentialStore) games.root;
        java.util.HashSet<String> folders = sources.getGameFolders();
        folders.removeAll(sources.getStringSetCopy("game_folders_disabled"));
        java.util.HashSet<String> known = new java.util.HashSet<>();
        for (GameEntry entry : games.dedupeGames()) {
            known.add(entry.path);
        }
        java.util.HashSet<String> excluded = new java.util.HashSet<>(
                ((SharedPreferences) games.store).getStringSet("auto_scan_excluded", java.util.Collections.emptySet()));
        folderWatcher.executor.execute(new UiUpdateTask(folderWatcher, folderWatcher.generation.incrementAndGet(),
                known, excluded, folders, 1));
    }

    /** Scans every active game folder again for new games, then runs done on the UI thread. */
    public void rescanSources(Runnable done) {
        CredentialStore sources = (CredentialStore) games.root;
        java.util.HashSet<String> folders = sources.getGameFolders();
        folders.removeAll(sources.getStringSetCopy("game_folders_disabled"));
        cancelRequested.set(false);
        executor.execute(() -> {
            ArrayList<GameEntry> found = new ArrayList<>();
            for (String folder : folders) {
                if (cancelRequested.get()) {
                    break;
                }
                try {
                    if (folder.startsWith("content://")) {
                        found.addAll(SafFileScanner.scanTreeForGames(this, Uri.parse(folder), cancelRequested, null, java.util.Collections.emptySet()));
                    } else {
                        File dir = new File(folder);
                        GameLibrary.scanDirectory(dir, dir, found, 0, false, cancelRequested, (value, name) -> { }, new java.util.HashSet<>());
                    }
                } catch (java.io.IOException | RuntimeException e) {
                    android.util.Log.w("Launcher", "Cannot scan " + folder, e);
                }
            }
            runOnUiThread(() -> {
                if (!isDestroyed() && games != null) {
                    games.addGames(found, true);
                }
                done.run();
            });
        });
    }

    /** Returns from the settings dashboard to the library. */
    public void showLibrary() {
        showingSettings = false;
        settingsNavigator = null;
        if (libraryView != null) {
            if (libraryView.getParent() == null) {
                setContentView(libraryView);
            }
            refreshList();
        }
    }

    /** Shows the full game list (leaving the about panel) the first time games arrive. */
    public void showGameList() {
        listShown = true;
        if (libraryView != null && libraryView.section == 0) {
            libraryView.setSection(3);
        }
    }

    public void finishScan() {
        scanning = false;
        progressText = null;
        libraryView.extraInfo = null;
        refreshList();
    }

    public boolean isBusy() {
        return busy || scanning || launching || importing || exporting;
    }

    public boolean isIdle() {
        return !isBusy() && !paused && !dialogShown && !showingSettings;
    }

    /** First start: report recovery and uploads, and the first-run setup while the library is empty. */
    public void runStartup() {
        startupPending = false;
        executor.execute(new LauncherTask(this, 0));
        // A setup once finished (SetupStepTask writes completed_version) is not offered again.
        if (!setupOffered && games != null && games.dedupeGames().isEmpty()
                && new CredentialStore(this, 1).prefs.getInt("completed_version", 0) < 1) {
            setupOffered = true;
            setupInFlight = true;
            startActivity(new Intent(this, InitialSetupActivity.class));
        }
    }

    /**
     * The About page: a bar of four tabs (info, community, contributing and credits, legal) over
     * one scrolling page that ClickActionListener2 fills for the chosen tab; back leaves it.
     */
    public void showAbout() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout navBar = SettingsTransfer.createRow(this);
        ScrollView scroll = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        int[] tabs = {R.string.about_title, R.string.about_community, R.string.about_contributing, R.string.about_licenses};
        for (int i = 0; i < tabs.length; i++) {
            Button tab = SettingsTransfer.createRow(this, getString(tabs[i]), null, false);
            tab.setOnClickListener(new ClickActionListener2(tabs, navBar, i, content, scroll, this, "0.6.6+1c45825e5.11658"));
            navBar.addView(tab);
        }
        page.addView(navBar);
        page.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        setContentView(page);
        navBar.getChildAt(0).performClick();
    }

    @Override
    public void onBackPressed() {
        if (libraryView != null && libraryView.getParent() == null) {
            showLibrary();
        } else {
            super.onBackPressed();
        }
    }

    /** Menu opens the launcher menu, Select the add-games choice (a game file, or a folder). */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (libraryView != null && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                libraryView.settingsManager.showActionsDialog();
            } else {
                libraryView.settingsManager.showPickerDialog();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Opens a page by its key (the carousel and metro_page keys). */
    public void openPage(String page) {
        Class<?> target;
        Intent intent;
        switch (page) {
            case "library":
                if (libraryView != null) {
                    libraryView.setSection(0);
                }
                return;
            case "about":
                showAbout();
                return;
            case "content":
            case "profiles":
                intent = new Intent(this, ToolsActivity.class).putExtra("page", page);
                break;
            default:
                target = "compatibility".equals(page) ? CompatibilityActivity.class
                        : "netplay".equals(page) ? NetplayActivity.class
                        : "touch".equals(page) ? ControlsActivity.class
                        : "account".equals(page) ? PlayerAccountActivity.class
                        : GameSettingsActivity.class;
                intent = new Intent(this, target);
        }
        startActivity(intent);
    }

    /** Selects the game in the library view. */
    public void selectGame(GameEntry game) {
        if (libraryView != null) {
            libraryView.select(game);
        }
    }

    /** Opens the per-game settings of the game. */
    public void configureGame(GameEntry game) {
        startActivity(game.putInto(new Intent(this, GameSettingsActivity.class)));
    }

    /** A game's file or artwork changed: show it again if it is selected. */
    public void onEntryChanged(GameEntry entry) {
        if (libraryView != null && libraryView.selectedGame == entry) {
            libraryView.select(entry);
        }
    }

    /** Shows the collected artwork warnings once, as one dialog. */
    public void showWarnings() {
        if (warnings.isEmpty() || artworkDialogShown || isFinishing()) {
            return;
        }
        artworkWarnings.clear();
        artworkWarnings.addAll(warnings);
        warnings.clear();
        artworkDialogShown = true;
        artworkDialog = new DialogBuilder(this).setMessage(String.join("\n", artworkWarnings))
                .setPositiveButton(android.R.string.ok, null).show();
        artworkDialog.setOnDismissListener(d -> {
            artworkDialogShown = false;
            artworkDialog = null;
        });
    }

    public void showErrorMessage(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        activeDialog = new DialogBuilder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void dismissProgress() {
        progressText = null;
        if (libraryView != null) {
            libraryView.extraInfo = null;
            libraryView.subtitlePrefix = "";
        }
        updateEmptyState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            LauncherItemTask item = pendingItem;
            pendingItem = null;
            if (item != null) {
                executor.execute(item);
            }
            return;
        }
        Uri uri = data == null || resultCode != RESULT_OK ? null : data.getData();
        if (uri == null) {
            return;
        }
        if (requestCode == REQUEST_CODE) {
            GameEntry relocated = null;
            if (relocateId != null && games != null) {
                for (GameEntry entry : games.dedupeGames()) {
                    if (entry.uuid.equals(relocateId)) {
                        relocated = entry;
                    }
                }
            }
            relocateId = null;
            executor.execute(new GameLoadRunnable(this, uri, relocated, relocated == null ? null : relocated.path,
                    relocated == null ? null : relocated.launchModule, relocated == null ? 0 : relocated.titleId, relocated == null ? 0 : relocated.version));
        } else if (requestCode == 11) {
            try {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException ignored) {
                // The folder is scanned once even without a lasting grant.
            }
            scanning = true;
            cancelRequested.set(false);
            executor.execute(() -> {
                List<GameEntry> found;
                try {
                    found = GameLibrary.scanGameUris(this, uri, cancelRequested, (value, name) -> { });
                } catch (java.io.IOException e) {
                    runOnUiThread(() -> {
                        scanning = false;
                        showErrorMessage(DialogUtils.describeError(this, e));
                    });
                    return;
                }
                runOnUiThread(() -> {
                    scanning = false;
                    if (!isDestroyed()) {
                        if (found.isEmpty()) {
                            Toast.makeText(this, R.string.library_no_games_in_folder, Toast.LENGTH_LONG).show();
                        }
                        games.addGames(found, false);
                        refreshLibrary();
                    }
                });
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        resumed = true;
        // Back in the launcher, the launch that set launching has gone; another game may start.
        launching = false;
        if (announcementManager != null) announcementManager.start();
        // Back from another screen that added or removed games (the setup, the game folders page),
        // the library is read again.
        if ((setupInFlight || suspended && games != null
                && ((ArrayList) new GameLibrary(this, 3).items).size() != ((ArrayList) games.items).size()) && libraryView != null) {
            setupInFlight = false;
            refreshLibrary();
        }
        suspended = false;
    }

    @Override
    public void onPause() {
        paused = true;
        resumed = false;
        if (announcementManager != null) announcementManager.stop();
        super.onPause();
    }

    @Override
    protected void onStop() {
        suspended = true;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("setup_offered", setupOffered);
        outState.putBoolean("setup_in_flight", setupInFlight);
        outState.putBoolean("showing_settings", showingSettings);
        outState.putBundle("settings_dashboard", settingsDashboardState);
        if (libraryView != null) {
            outState.putBundle("library_navigation", libraryView.saveState());
            outState.putString("query", libraryView.searchText());
        } else {
            outState.putBundle("library_navigation", libraryNavigationState);
            outState.putString("query", query);
        }
        outState.putString("relocate_id", relocateId);
    }

    @Override
    public void onDestroy() {
        activeCount--;
        cancelRequested.set(true);
        if (receiverRegistered) {
            unregisterReceiver(compatibilityReceiver);
            receiverRegistered = false;
        }
        if (folderWatcher != null) {
            folderWatcher.close();
        }
        if (gameIcons != null) {
            gameIcons.close();
        }
        if (announcementManager != null) {
            announcementManager.close();
        }
        executor.shutdown();
        super.onDestroy();
    }
}
