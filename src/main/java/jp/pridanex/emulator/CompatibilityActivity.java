/*
 * Drives a compatibility-reports screen with two views: a settings page built into a scrolling
 * layout, and a report list that shows either all games or one game's reports, page by page. The
 * navigation fields reportGame, selection, reportsPage and settingsMode decide which view
 * reloadContent rebuilds, and the instance bundle saves and restores them. List loads and
 * user-triggered tasks run on a single background thread. Each list load carries the value of
 * loadSerial at the time it starts, and this counter is raised again when the view changes or the
 * activity is destroyed. While busy is set, back navigation is ignored and every control is
 * created disabled.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CompatibilityActivity extends TvAwareActivity {
    /**
     * When false, refreshSidebarMenu treats the screen as not reporting, so the submit and
     * page-action sidebar items stay disabled.
     */
    public boolean pageMenuEnabled = true;

    /**
     * Both lists start as empty immutable lists, so lookups made before the first load find
     * nothing. setReportRows later replaces reportRows with the loaded rows.
     */
    public List<CompatibilityPage> pages = Collections.emptyList();
    public List<ListRow> reportRows = Collections.emptyList();
    /**
     * While a game's reports are shown, selecting a key held in this set disables the submit item.
     */
    public final HashSet<String> excludedKeys = new HashSet<>();
    /**
     * A non-null reportGame means one game's reports are being viewed, and null means the games
     * list. selection holds the key of the highlighted row in either view.
     */
    public String selection, reportGame;
    /**
     * loadSerial is incremented for every list load, on entering settings, and in onDestroy.
     */
    public int reportsPage, loadSerial;
    public boolean busy, resumed, loading, selectionChanged;
    /**
     * The upload work's status observer: skipNextResult drops the status LiveData replays when
     * observed (onResume redraws anyway); the pending flags hold a redraw back while a request of
     * this screen is still on its way.
     */
    public boolean skipNextResult, uploadPending, importPending, reportPending;
    /**
     * reportsShown becomes true once the list view is built, and the settings view resets it to
     * false. onResume uses it to skip a rebuild when the list is already on screen.
     */
    public boolean settingsMode, reportsShown;

    /**
     * A single thread runs list loads and background tasks one at a time, in the order they were
     * submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SidebarLayout sidebar;
    public ListView reportList;
    public TextView infoView;
    public LinearLayout settingsLayout;
    public CompatibilityPage currentPage;

    public androidx.lifecycle.B_2 liveData;

    public static final int UNSET = 0;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        getIntent().putExtra("metro_page", "compatibility");
        // These keys must match the ones written in onSaveInstanceState. A missing bundle leaves
        // the list at the games view, on page 0.
        if (state != null) {
            reportGame = state.getString("report_game");

            selection = state.getString("report_selection");
            reportsPage = state.getInt("reports_page");

            settingsMode = state.getBoolean("report_settings");
        }
        reloadContent();
    }

    @Override
    public final void onBackPressed() {
        if (busy) return;
        // Leaving settings returns to the list only when the report database is enabled. Otherwise
        // there is no list to go back to, so the activity finishes. try-with-resources closes the
        // database in both cases.
        if (settingsMode) {
            try (CompatibilityReportDatabase database = new CompatibilityReportDatabase(this)) {
                if (!database.isEnabled()) {
                    finish();
                    return;
                }
            }
            settingsMode = false;
        } else if (reportGame != null) {
            selection = reportGame;
            reportGame = null;
            reportsPage = 0;
        } else {
            finish();
            return;
        }
        reloadContent();
    }

    @Override
    public final void onDestroy() {
        // The serial is bumped before shutdown, so a list load still in flight no longer matches
        // the current value.
        loadSerial++;
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // This undoes the receiver and observer registration made in onResume. liveData is cleared
        // so the next resume fetches a fresh instance.
        unregisterReceiver(receiver);
        androidx.lifecycle.z_2 tasks = liveData;
        if (tasks != null) tasks.g(observer);
        liveData = null;
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        state.putString("report_game", reportGame);
        state.putString("report_selection", selection);
        state.putInt("reports_page", reportsPage);
        state.putBoolean("report_settings", settingsMode);
        super.onSaveInstanceState(state);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        liveData = work.StopWorkRequest.getInstance(this).getLiveStatus();
        skipNextResult = true;
        liveData.c(observer);
        IntentFilter filter = new IntentFilter(DialogUtils.getCompatibilityFinishedAction(this));
        ReceiverHelper.registerReceiver(this, receiver, filter);
        // The list is not rebuilt on every resume if it is already shown. The settings view leaves
        // reportsShown false, so it is rebuilt.
        if (!reportsShown) reloadContent();
    }

    public final void reloadContent() {
        // Rebuilding views is skipped once the activity is going away, because async callbacks may
        // still call in.
        if (isFinishing() || isDestroyed()) return;
        // The page tag identifies the view. For example, reportGame "G" at reportsPage 2 gives
        // "G:2", so the tag becomes "compatibility:G:2". Settings gives "settings", and the games
        // list gives "games".
        String page = settingsMode ? "settings" : reportGame == null ? "games" : reportGame + ":" + reportsPage;
        // The sidebar is created once. On later reloads its state is saved before the body and
        // title bar are cleared.
        if (sidebar == null) sidebar = new SidebarLayout(this, getString(2131558718), this::finish, true);
        else sidebar.saveState();
        sidebar.setCurrentTag("compatibility:" + page);
        // The lambda reads the fields each time it runs, so back availability follows later state
        // changes without a rebuild.
        sidebar.backEnabled = () -> reportGame != null || settingsMode;
        sidebar.bodyLayout.removeAllViews();
        // Everything after the first title-bar child is removed, so the settings row added further
        // down is not duplicated across reloads.
        while (sidebar.titleBar.getChildCount() > 1) {
            sidebar.titleBar.removeViewAt(1);
        }
        sidebar.titleView.setText(settingsMode ? 2131558494 : 2131558718);
        sidebar.titleView.setMaxLines(2);
        sidebar.titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (settingsMode) {
            reportsShown = false;
            // The counter is raised so that a list load started before entering settings is out of
            // date.
            loadSerial++;
            ScrollView scroller = new ScrollView(this);
            settingsLayout = SettingsTransfer.createColumn(this);
            scroller.addView(settingsLayout);
            scroller.setTag(R.id.settings_key, "compatibility-settings-scroll");
            sidebar.bodyLayout.addView(scroller, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Settings mode has only two sidebar items, and both are disabled while busy.
            sidebar.setItems(
                    new int[] {2131099669, 2131099670},
                    new String[] {getString(2131558921), getString(2131558914)},
                    new Runnable[] {sidebar.menu::openMenu, this::finish},
                    new boolean[] {!busy, !busy});
            try (CompatibilityReportDatabase database = new CompatibilityReportDatabase(this)) {
                // When reporting is disabled, only a notice and one action are shown. The early
                // return still closes the database through try-with-resources.
                if (!database.isEnabled()) {
                    addInfoText(getString(2131558486));
                    addActionButton(2131558462, new CompatibilityRunnable(this, 1));
                    return;
                }

                //Overview
                addInfoText(getString(2131558467));
                JSONObject account = CloudApi.readSession(this);
                // The action built with code 2 appears when no session is stored or the last
                // recorded error is "401". The account-specific rows below need a session.
                if (account == null || database.getPref("lastError", "").equals("401")) {
                    addActionButton(2131558478, new CompatibilityRunnable(this, 2));
                }
                if (account != null) {
                    // optString gives an empty email if the user object has no "email" field.
                    addInfoText(getString(2131558500, account.getJSONObject("user").optString("email")));
                    addActionButton(2131558496, new CompatibilityRunnable(this, 3));
                    addActionButton(2131558479, new CompatibilityRunnable(this, 4));
                }

                //Collection
                int hours = database.getIntervalHours();
                addActionRow(getString(2131558476, hours), new CompatibilityTaskRunnable(this, hours, 0));
                addActionButton(2131558448, new CompatibilityRunnable(this, 5));

                //Status
                String error = database.getPref("lastError", "");
                if (error.equals("profile")) addInfoText(getString(2131558491));
                else if (error.equals("identity")) addInfoText(getString(2131558472));
                else if (!error.isEmpty()) {
                    addInfoText(getString(2131558497, error, database.getPref("nextAllowed", "")));
                }

                //Local data
                addActionButton(2131558452, new CompatibilityRunnable(this, 6));
                addActionButton(2131558506, new CompatibilityRunnable(this, 7));
                addActionButton(2131558457, new CompatibilityRunnable(this, 0));
            } catch (Exception error) {
                addInfoText(getString(2131558463));
            }
            return;
        }
        View row = SettingsTransfer.createRow(this, getString(2131559450), "settings", false);
        row.setEnabled(!busy);
        row.setTag(R.id.settings_key, "report-settings");
        // The title-bar row switches to settings mode and rebuilds the whole screen.
        row.setOnClickListener(v -> {
            settingsMode = true;
            reloadContent();
        });
        row.setOnFocusChangeListener(new CompatibilityFocusListener(this, 1));
        AccessibilityUtil.bindAction(row, "report-settings", new CompatibilityRunnable(this, 14));
        sidebar.titleBar.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoView = SettingsTransfer.createLabel(this, getString(2131558724), 14, 0xffb8c0bc, false);
        sidebar.bodyLayout.addView(infoView, SettingsTransfer.createLayoutParams(this,
                ViewGroup.LayoutParams.WRAP_CONTENT, 12));
        reportList = new ListView(this);
        SettingsTransfer.configureList(reportList);
        reportList.setTag(R.id.settings_key, "compatibility-reports");
        reportList.setOnItemClickListener(new ListItemClickListener3(this, 0));
        reportList.setOnItemSelectedListener(new CompatibilityItemSelectedListener(this));
        reportList.setOnFocusChangeListener(new CompatibilityFocusListener(this, 2));
        // A height of 0 with weight 1 makes the list take all the space left under infoView.
        sidebar.bodyLayout.addView(reportList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        reportsShown = true;
        refreshSidebarMenu();
        // The serial is taken after incrementing, so this load carries the newest value.
        int serial = ++loadSerial;
        executor.execute(new DriverTask(this, reportGame, reportsPage, serial, 1));
    }

    public final void refreshSidebarMenu() {
        // Settings mode sets its own two sidebar items in reloadContent, so nothing is done here
        // in that mode.
        if (sidebar == null || settingsMode) return;
        CompatibilityPage current = findCurrentPage();
        // Reporting actions need the menu to be enabled, a current page to be found, and
        // reportsShown to be true.
        boolean reporting = pageMenuEnabled && current != null && reportsShown;
        // In a game's report view, submit needs a selection that is not excluded. In the games
        // list, it needs the current page to have reportCount > 0. For example, a page with
        // reportCount 0 keeps submit disabled.
        boolean submit = reporting && (reportGame != null
                ? selection != null && !excludedKeys.contains(selection)
                : current.reportCount > 0);
        sidebar.setItems(
                new int[] {2131099669, 2131099672, 2131099673, 2131099670},
                new String[] {getString(2131558921), getString(reportGame == null ?
                                2131558455 : 2131558451), getString(current != null && current.excluded ?
                                2131558474 : 2131558465), getString(2131558914)},
                new Runnable[] {sidebar.menu::openMenu, new CompatibilityRunnable(this, 9),
                        new CompatibilityRunnable(this, 10), this::finish},
                new boolean[] {!busy, !busy && submit,
                        !busy && reporting && !current.titleId.equals("00000000"), !busy});
    }

    /** The upload work changed state: shows the new status and reports, unless a task runs. */
    public final void startReport() {
        if (busy || isFinishing() || isDestroyed()) return;
        reloadContent();
    }

    public final CompatibilityTask observer = new CompatibilityTask(this, 0);
    public final BroadcastHandler receiver = new BroadcastHandler(3, this);

    public final void runTask(ThrowingTask task) {
        // Only one background task may run at a time. Setting busy before reloadContent redraws
        // every control as disabled for the task's duration.
        if (busy) return;
        busy = true;
        reloadContent();
        executor.execute(new BackgroundRunnable(11, this, task));
    }

    public static String pageLabel(CompatibilityPage page) {
        // The title id is used as the label when the page has no name.
        return page.name.isEmpty() ? page.titleId : page.name;
    }

    public final CompatibilityPage findCurrentPage() {
        // In a game's report view, currentPage is returned directly instead of searching pages by
        // selection.
        if (reportGame != null) return currentPage;
        for (CompatibilityPage page : pages) {
            // The first page whose key equals selection is returned. The result is null when
            // selection is null or matches no key.
            if (page.key.equals(selection)) return page;
        }
        return null;
    }

    /**
     * The adapter is rebuilt from the new rows. The previous selection is kept if its id is still
     * listed. Otherwise selection moves to the first row, or to null when there are no rows. For
     * example, with ids [a, b] and selection "c", selection becomes "a".
     */
    public final void setReportRows(ArrayList<ListRow> rows) {
        reportRows = rows;
        ArrayList<String> ids = new ArrayList<>();
        for (ListRow row : rows) ids.add(row.id);
        SettingsTransfer.setItemKeys(reportList, ids);
        reportList.setAdapter(new ReportAdapter(this));
        reportList.setEnabled(!busy);
        int index = ids.indexOf(selection);
        if (index >= 0) reportList.setSelection(index);
        else selection = ids.isEmpty() ? null : ids.get(0);
        refreshSidebarMenu();
    }

    public final void addPageButton(LinearLayout layout, int labelRes, int page) {
        View button = SettingsTransfer.createRow(this, getString(labelRes), null, false);
        button.setEnabled(!busy);
        button.setOnClickListener(new PageClickListener(this, page, 0));
        button.setOnFocusChangeListener(new CompatibilityFocusListener(this, 0));
        AccessibilityUtil.bindAction(button, util.Strings.concat(page, "page:"),
                new CompatibilityRunnable(this, 12));
        // A width of 0 with weight 1 makes all page buttons in a row share its width equally.
        layout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    public final void confirmPageAction(CompatibilityPage page) {
        // The title, message and positive button all switch on page.excluded, so one dialog
        // serves both outcomes.
        AlertDialog.Builder builder = new DialogBuilder(this).setTitle(page.excluded ? 2131558474 : 2131558465);
        boolean submitted = page.excluded;
        builder.setMessage(getString(submitted ? 2131558473 : 2131558464, pageLabel(page)))
                .setPositiveButton(submitted ? 2131558474 : 2131558465, new DialogClickListener4(6, this, page))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public final void addActionButton(int labelRes, Runnable action) {
        addActionRow(getString(labelRes), action);
    }

    /**
     * settingsLayout is only created in settings mode, so this and addActionRow must only be
     * called while that view is being built.
     */
    public final void addInfoText(String message) {
        settingsLayout.addView(SettingsTransfer.createLabel(this, message, 14, 0xffb8c0bc, false),
                SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 12));
    }

    public final void addActionRow(String text, Runnable action) {
        View button = SettingsTransfer.createRow(this, text, null, false);
        // Action rows follow busy like the other controls, so no action starts while a task runs.
        button.setEnabled(!busy);
        button.setOnClickListener(v -> action.run());
        settingsLayout.addView(button, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 8));
    }
}
