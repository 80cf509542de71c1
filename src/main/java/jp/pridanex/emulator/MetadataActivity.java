/*
 * Shows a metadata search screen for one library game, lists the current results, and passes a
 * chosen result to a single background worker to be saved. onCreate finds the game from the
 * "game_id" extra, restores the last query, and then builds the search UI. showSearch and
 * onDestroy both advance requestId, so listeners that captured an older id fail isCurrentRequest
 * and can drop their work. The busy flag blocks a second save and blocks back navigation while a
 * save is running.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MetadataActivity extends TvAwareActivity {
    public static final int DEFAULT_FILTER = 0;

    /**
     * Because the executor has one thread, save tasks run one at a time in the order they are
     * submitted. onDestroy shuts it down.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public GameEntry game;
    public MetadataController controller;
    /**
     * Each showSearch call and onDestroy increments this value. Listeners hold a copy and check it
     * through isCurrentRequest.
     */
    public int requestId;
    public List<GameMetadata> searchResults = Collections.emptyList();
    public String searchQuery = "";
    /**
     * While this is true, startSearch returns without doing anything and back presses are ignored.
     */
    public boolean busy;
    /**
     * showSearch clears this flag. onBackPressed returns to the search screen when it is set and
     * finishes the activity when it is not.
     */
    public boolean detailShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scans a freshly built library. If several entries share the uuid, the last one wins. If
        // the extra is missing, equals(null) is false for every entry, so game stays null.
        for (GameEntry item : (ArrayList<GameEntry>) new GameLibrary(this, 3).items) {
            if (item.uuid.equals(getIntent().getStringExtra("game_id"))) game = item;
        }
        // When no entry matches, the activity closes before any controller or UI is created.
        if (game == null) {
            finish();
            return;
        }
        // After recreation, the saved query replaces the game name. If the key is absent from the
        // bundle, the name is used instead.
        searchQuery = savedInstanceState == null ? game.name : savedInstanceState.getString(
                "metadata_query", game.name);
        controller = new MetadataController(this);
        showSearch();
    }

    /**
     * Wraps a padded vertical body in a ScrollView that fills the sidebar list area. It returns
     * the body so that callers add their rows inside the scroll.
     */
    public final LinearLayout addScrollSection(SidebarLayout layout) {
        ScrollView scroll = new ScrollView(this);
        scroll.setTag(R.id.theme_role, "metadata-scroll");
        LinearLayout body = SettingsTransfer.createColumn(this);
        body.setPadding(0, 0, SettingsTransfer.dpToPx(this, 12f), SettingsTransfer.dpToPx(this, 16f));
        scroll.addView(body);
        layout.bodyLayout.addView(scroll,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return body;
    }

    /**
     * For example, once showSearch moves requestId from 4 to 5, a callback still holding 4 gets
     * false. A finishing or destroyed activity also gets false.
     */
    public final boolean isCurrentRequest(int id) {
        return id == requestId && !isFinishing() && !isDestroyed();
    }

    public final void populateResults(LinearLayout results) {
        // Existing rows are cleared first, so calling this again replaces the list instead of
        // adding to it.
        results.removeAllViews();
        for (GameMetadata item : searchResults) {
            View row = SettingsTransfer.createRow(this,
                    item.title + "\n" + sourceDisplayName(item.provider), "file", false);
            row.setTag(R.id.theme_role, item.key());
            row.setOnClickListener(new ClickDispatcher(9, this, item));
            results.addView(row, SettingsTransfer.createLayoutParams(this,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 8));
        }
    }

    /**
     * Only "rawg" and "tgdb" get their own labels. Every other provider string falls through to
     * the x360db label.
     */
    public static String sourceDisplayName(String provider) {
        if (provider.equals("rawg")) return "RAWG";
        if (provider.equals("tgdb")) return "TheGamesDB";
        return "x360db";
    }

    public static TextView createAttributionView(Context context) {
        String text = context.getString(R.string.metadata_attribution)
                + "\nhttps://github.com/xenia-manager/x360db \u00b7 https://rawg.io"
                + " \u00b7 https://thegamesdb.net";
        TextView attribution = SettingsTransfer.createLabel(context, text, 12, -4669252, false);
        // Linkify turns the web addresses in the text into tappable links.
        Linkify.addLinks(attribution, Linkify.WEB_URLS);
        attribution.setLinksClickable(true);
        return attribution;
    }

    /**
     * A titleId of 0 falls back to matching the uuid, so only that exact entry matches. Otherwise
     * every library entry with the same nonzero titleId matches, for example two installs of one
     * title.
     */
    public final boolean matchesSelectedGame(GameEntry entry) {
        if (game.titleId == 0) return entry.uuid.equals(game.uuid);
        return entry.titleId == game.titleId;
    }

    public final void startSearch(GameMetadata result, boolean download, int id, Button search,
            Button router, TextView status) {
        // Re-entry is ignored while a save is still running.
        if (busy) return;
        // The router's enabled state is recorded before both buttons are disabled, and it is
        // passed to the task as retain.
        boolean retain = router.isEnabled();
        busy = true;
        search.setEnabled(false);
        router.setEnabled(false);
        status.setText(R.string.metadata_downloading);
        // Maps the uuid to the name of every library entry matching this game, so the task
        // receives all entries of the title and not just the opened one.
        HashMap<String, String> aliases = new HashMap<>();
        for (GameEntry item : (ArrayList<GameEntry>) new GameLibrary(this, 3).items) {
            if (matchesSelectedGame(item)) aliases.put(item.uuid, item.name);
        }
        worker.execute(new MetadataSaveTask(this, result, download, aliases, id, search, router, retain, status));
    }

    public final void showSearch() {
        detailShown = false;
        // Any new id makes the callbacks of the previous screen stale.
        int id = ++requestId;
        SidebarLayout layout = new SidebarLayout(this, getString(R.string.search_metadata), () -> finish(),
                true, "metadata-search:" + game.uuid);
        layout.backEnabled = new MetadataFlagSupplier(this, 1);
        ViewGroup content = addScrollSection(layout);

        content.addView(SettingsTransfer.createLabel(this, getString(R.string.metadata_search_hint), 14, -4669252, false),
                SettingsTransfer.createLayoutParams(this, LinearLayout.LayoutParams.WRAP_CONTENT, 10));
        LinearLayout row = SettingsTransfer.createRow(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        EditText query = new EditText(this);
        SettingsTransfer.styleEditText(query);
        query.setSingleLine();
        query.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        query.setTag(R.id.theme_role, "metadata-query");
        // Caps the query at 256 characters.
        query.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(256) });
        query.setHint(R.string.metadata_query_hint);
        // The text is set before the watcher is attached, so restoring the query does not fire the
        // watcher.
        query.setText(searchQuery);
        query.addTextChangedListener(new SearchTextWatcher(3, this));
        row.addView(query, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button search = SettingsTransfer.createRow(this, getString(R.string.search), "search", false);
        row.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(row, SettingsTransfer.createLayoutParams(this,
                LinearLayout.LayoutParams.WRAP_CONTENT, 10));
        Button settings = SettingsTransfer.createRow(this, getString(R.string.metadata_setup),
                "gear", false);
        settings.setOnClickListener(new ClickHandler(this, id, layout, settings));
        content.addView(settings, SettingsTransfer.createLayoutParams(this,
                LinearLayout.LayoutParams.WRAP_CONTENT, 10));
        TextView status = SettingsTransfer.createLabel(this, getString(R.string.metadata_search_status),
                14, -4669252, false);
        content.addView(status, SettingsTransfer.createLayoutParams(this,
                LinearLayout.LayoutParams.WRAP_CONTENT, 10));
        LinearLayout results = SettingsTransfer.createColumn(this);
        content.addView(results);
        // Fills the list from the last searchResults, so returning from a detail view shows the
        // earlier results again.
        populateResults(results);
        search.setOnClickListener(new SearchClickListener(this, status, search, id, results));
        content.addView(createAttributionView(this),
                SettingsTransfer.createLayoutParams(this, LinearLayout.LayoutParams.WRAP_CONTENT, 16));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the query so that onCreate can restore it after the activity is recreated.
        outState.putString("metadata_query", searchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed completely while busy is set.
        if (!busy) {
            if (detailShown) showSearch();
            else finish();
        }
    }

    @Override
    public void onDestroy() {
        // requestId is bumped before the worker stops, so results posted by a task that is
        // interrupted or still finishing fail isCurrentRequest.
        requestId++;
        worker.shutdownNow();
        super.onDestroy();
    }
}
