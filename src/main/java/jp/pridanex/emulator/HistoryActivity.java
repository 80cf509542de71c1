/*
 * Shows the emulator's session history in one sidebar sheet, switching between three pages: a list
 * of sessions, the details of one session, and a live log for that session. Every page switch goes
 * through resetView, which saves the sheet state, clears the body, stops the refresh and
 * increments generation. Loads then run on a single-thread executor, and each load is handed the
 * generation value that was current when it was queued. The live log is refreshed by refreshTask
 * on the main-thread handler, which runs only while the activity is resumed and following. The
 * page, filter, follow flag and log index are saved in the bundle, so a recreated activity reopens
 * the same page.
 */
package jp.pridanex.emulator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HistoryActivity extends TvAwareActivity {
    public static final int DEFAULT_FLAG;
    /**
     * A single worker thread runs all loads one at a time, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SidebarLayout sheet;
    public String sessionId;
    public boolean logMode;
    public boolean loading;
    public boolean busy;
    public boolean resumed;
    /**
     * Incremented by resetView and onDestroy, so any load queued before a page switch carries an
     * older value than the current page.
     */
    public int generation;
    public String filter = "";
    public boolean liveFollow = true;
    /**
     * Starts at -1 and is passed unchanged as the offset of each log load.
     */
    public int logIndex = -1;
    public TextView logView;
    /**
     * Posted to and removed from the handler only, so it always runs on the main thread.
     */
    public final PeriodicTask refreshTask = new PeriodicTask(1, this);

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the page comes from intent extras, and after recreation it comes from
        // the bundle; note that the intent key "live_log" and the bundle key "log_page" differ.
        sessionId = savedInstanceState == null ? getIntent().getStringExtra("session_id") : savedInstanceState.getString("session_id");
        logMode = savedInstanceState == null ? getIntent().getBooleanExtra("live_log", false) : savedInstanceState.getBoolean("log_page");
        if (savedInstanceState != null) {
            filter = savedInstanceState.getString("filter", "");
            liveFollow = savedInstanceState.getBoolean("live", true);
            logIndex = savedInstanceState.getInt("log_index", -1);
        }
        sheet = new SidebarLayout(this, getString(2131558684), new HistoryAction(this, 3), true);
        sheet.backEnabled = new HistoryIdleSupplier(this, 1);
        // A session with log mode opens the live log, a session alone opens its details, and no
        // session opens the list.
        if (sessionId != null && logMode) {
            showLiveLog();
            return;
        }
        if (sessionId != null) {
            showSession();
            return;
        }
        showSessionList();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("session_id", sessionId);
        outState.putBoolean("log_page", logMode);
        outState.putString("filter", filter);
        outState.putBoolean("live", liveFollow);
        outState.putInt("log_index", logIndex);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Removing first ensures that at most one copy of refreshTask is pending, even if onResume
        // runs twice without onPause.
        handler.removeCallbacks(refreshTask);
        if (logMode && liveFollow) {
            handler.post(refreshTask);
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        // Refresh stops while the activity is not visible; onResume restarts it only when log mode
        // and follow are both on.
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // The bump leaves every load still in flight with a stale generation; shutdown lets queued
        // tasks finish but refuses new ones.
        generation++;
        handler.removeCallbacks(refreshTask);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Back does nothing while busy; otherwise it steps back from the log to the details, from
        // the details to the list, and from the list out of the activity.
        if (busy) {
            return;
        }
        if (logMode) {
            showSession();
            return;
        }
        if (sessionId != null) {
            showSessionList();
            return;
        }
        finish();
    }

    public final void showSessionList() {
        // Clearing both fields makes the next back press finish the activity and keeps the saved
        // state on the list page.
        sessionId = null;
        logMode = false;
        resetView(2131558684, "history:list");
        ViewGroup page = addScrollLayout();
        page.addView(SettingsTransfer.createLabel(this, getString(2131558673), 14, -4669252, false),
                SettingsTransfer.createLayoutParams(this, -2, 12));
        View logFiles = SettingsTransfer.createRow(this, getString(2131559494), "file", false);
        logFiles.setTag(R.id.tag_sheet_item, "history-log-files");
        logFiles.setOnClickListener(new HistoryClickListener(this, 1));
        page.addView(logFiles, SettingsTransfer.createLayoutParams(this, 48, 12));
        updateActions(true);
        // The load task gets the page to fill and the generation of this page.
        int targetGeneration = generation;
        DeferredUiTask loadTask = new DeferredUiTask(this, targetGeneration, page, 10);
        executor.execute(loadTask);
    }

    public final void showSession() {
        // sessionId is kept, so this method also serves as the way back from the log page to the
        // same session.
        logMode = false;
        resetView(2131558684, "history:" + sessionId);
        LinearLayout page = addScrollLayout();
        updateActions(false);
        int targetGeneration = generation;
        DispatchRunnable5 loadTask = new DispatchRunnable5(this, sessionId, targetGeneration, page, 3);
        executor.execute(loadTask);
    }

    public final void showLiveLog() {
        logMode = true;
        resetView(2131558676, "history:" + sessionId + ":log");
        EditText search = new EditText(this);
        search.setSingleLine(true);
        search.setText(filter);
        search.setHint(2131558671);
        SettingsTransfer.styleEditText(search);
        search.setTag(R.id.tag_sheet_item, "history-filter");
        sheet.bodyLayout.addView(search, new LinearLayout.LayoutParams(-1, SettingsTransfer.dpToPx(this, 48.0F)));
        View follow = SettingsTransfer.createButton(this, getString(2131558667), false);
        follow.setOnClickListener(new HistoryClickListener(this, 2));
        sheet.bodyLayout.addView(follow, SettingsTransfer.createLayoutParams(this, -2, 8));
        // The watcher is attached only after setText(filter), so putting back a saved filter does
        // not fire it.
        search.addTextChangedListener(new SearchTextWatcher(1, this));
        logView = SettingsTransfer.createLabel(this, "", 12, -854541, false);
        logView.setTypeface(Typeface.MONOSPACE);
        logView.setTextIsSelectable(true);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(logView);
        // A height of 0 with weight 1 lets the log scroll fill whatever space the search field and
        // button leave.
        sheet.bodyLayout.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        scroll.setTag(R.id.tag_sheet_item, "history-log-scroll");
        updateActions(false);
        // loadLog must come after logView is set, because it returns at once while logView is
        // null.
        loadLog();
        // The first refresh waits 1000 ms because loadLog has just run; if the activity is not
        // resumed yet, onResume posts the refresh instead.
        if (resumed && liveFollow) {
            handler.postDelayed(refreshTask, 1000L);
        }
    }

    public final LinearLayout addScrollLayout() {
        ScrollView scroll = new ScrollView(this);
        LinearLayout page = SettingsTransfer.createColumn(this);
        scroll.setTag(R.id.tag_sheet_item, "history-scroll");
        scroll.addView(page);
        sheet.bodyLayout.addView(scroll, new LinearLayout.LayoutParams(-1, -1));
        return page;
    }

    public final void resetView(int titleRes, String tag) {
        // The sheet state is saved before the body views are removed.
        sheet.saveState();
        sheet.setCurrentTag(tag);
        sheet.titleView.setText(titleRes);
        sheet.bodyLayout.removeAllViews();
        generation++;
        // With logView null, loadLog does nothing until showLiveLog builds a new view.
        logView = null;
        handler.removeCallbacks(refreshTask);
    }

    public final void updateActions(boolean list) {
        // The list and log pages get four sidebar items and the details page gets three; on the
        // log page the third label shows whether follow is currently on.
        if (list || logMode) {
            sheet.setItems(
                    new int[] {2131099669, 2131099672, 2131099673, 2131099670},
                    new String[] {getString(2131558921), getString(list ? 2131558680 : 2131558665),
                            getString(list ? 2131558668 : liveFollow ? 2131558679 : 2131558681),
                            getString(2131558914)},
                    new Runnable[] {new SidebarAction(sheet, 0), list ? new HistoryAction(this, 0) : new HistoryAction(this, 4),
                            list ? new HistoryAction(this, 1) : new HistoryAction(this, 2),
                            new HistoryAction(this, 3)},
                    new boolean[] {!busy, !busy, !busy && (list || logMode), !busy});
        } else {
            sheet.setItems(
                    new int[] {2131099669, 2131099672, 2131099670},
                    new String[] {getString(2131558921), getString(2131558665), getString(2131558914)},
                    new Runnable[] {new SidebarAction(sheet, 0), new HistoryAction(this, 4), new HistoryAction(this, 3)},
                    new boolean[] {!busy, !busy, !busy});
        }
    }

    public final void loadLog() {
        // The loading flag stops a second log load from starting while one is in progress, for
        // example when a refresh tick meets a filter change.
        if (loading || logView == null || sessionId == null) {
            return;
        }
        loading = true;
        int targetGeneration = generation;
        int offset = logIndex;
        // The filter is lowercased with Locale.ROOT, so matching does not change with the device
        // language; for example, in a Turkish locale "I" would otherwise lowercase to a dotless i.
        String query = filter.toLowerCase(Locale.ROOT);
        BackgroundTask2 loadTask = new BackgroundTask2(this, sessionId, offset, query, targetGeneration);
        executor.execute(loadTask);
    }

    public final String stateLabel(String state) {
        // "running" and "handoff" share one label, and any state not named here falls back to the
        // last string.
        return getString(state.equals("running") || state.equals("handoff") ? 2131558682 :
                state.equals("stopped") ? 2131558683 : state.equals("failed") ? 2131558670 : 2131558674);
    }

    /**
     * Nothing happens without an open session or while busy; only the positive button carries a
     * listener.
     */
    public static void handleDefaultAction(HistoryActivity activity) {
        if (activity.sessionId == null || activity.busy) {
            return;
        }
        new DialogBuilder(activity).setTitle(2131558665).setMessage(2131558666)
                .setPositiveButton(2131559973, new HistoryDialogClickListener(activity, 1))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
