/*
 * Shows the patch catalog as a searchable list beside an options list, with controls for automatic
 * updates, refresh and download. refreshList filters allPatches by the search text and keeps each
 * list position in navigation under a key built from the repository and query, saving the old
 * position before rebuilding and restoring the new one after. startRefresh hands the catalog
 * reload to PatchCatalog.executor. onCreate builds the views, restores repository, search text and
 * positions saved by onSaveInstanceState, then starts a refresh.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class PatchesActivity extends TvAwareActivity {
    public static final int CODE_NONE = 0;
    public DriverStore navigation = new DriverStore();
    public PatchCatalog store;
    public String repository = "";
    /**
     * Key of the view state last restored in patchList, in the form repository:query; null until
     * the first refreshList.
     */
    public String selectedKey;
    /**
     * Set by startRefresh to block overlapping refreshes; this class only ever sets it.
     */
    public boolean loading;
    public ListView patchList;
    public ListView optionList;
    public TextView statusView;
    public EditText searchBox;
    public ArrayList<String> pending = new ArrayList();
    public ArrayList<String> allPatches = new ArrayList();
    public ArrayList<String> filteredPatches = new ArrayList();

    public final void refreshList() {
        // Does nothing until onCreate has created the list and the search box.
        if (patchList != null && searchBox != null) {
            if (selectedKey != null) {
                navigation.saveState(patchList, selectedKey);
            }
            // Lower-casing with Locale.ROOT keeps matching the same under every device locale; an
            // empty query keeps every name, and "ab" keeps both "Abc" and "xAB".
            String str = searchBox.getText().toString().trim().toLowerCase(Locale.ROOT);
            filteredPatches = new ArrayList();
            for (String name : allPatches) {
                if (name.toLowerCase(Locale.ROOT).contains(str)) {
                    filteredPatches.add(name);
                }
            }
            patchList.setAdapter(new ConfigurableListAdapter(this, this, filteredPatches, 3));
            SettingsTransfer.setItemKeys(patchList, filteredPatches);
            // The new key, e.g. ":fast" for an empty repository and the query fast, selects which
            // saved position to restore.
            selectedKey = repository + ":" + str;
            navigation.restoreState(patchList, selectedKey);
        }
    }

    public final void startRefresh(boolean download) {
        if (loading) {
            return;
        }
        loading = true;
        statusView.setText(download ? R.string.patches_downloading : R.string.patches_refreshing);
        PatchCatalog.executor.execute(new RatingClickListener(this, download, repository, 3));
    }

    /**
     * The "Add repository" dialog's OK: adds the GitHub repository (owner/name) to the catalog and
     * downloads the patches. A name the catalog refuses is shown in the dialog, which stays open.
     */
    public final void confirmCustomChecksum(String repository, android.app.AlertDialog dialog) {
        try {
            store.addRepository(repository);
        } catch (UiArgumentException e) {
            dialog.setMessage(DialogUtils.describeError(this, e));
            return;
        }
        dialog.dismiss();
        startRefresh(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved list positions, the repository and later the search text come back from the same
        // bundle keys written in onSaveInstanceState.
        navigation = new DriverStore(savedInstanceState == null ? null : savedInstanceState.getBundle("patch_navigation"));
        store = new PatchCatalog(this);
        if (savedInstanceState != null) {
            repository = savedInstanceState.getString("repository", "");
        }
        SidebarLayout page = new SidebarLayout(this, getString(R.string.patches_title), new DispatchRunnable3(28, this), true);
        page.backEnabled = new EnabledCheck(12, this);

        View optionsButton = SettingsTransfer.createButton(this, getString(R.string.controller_shortcuts_advanced_options), false);
        optionsButton.setTag(R.id.tv_scroll_target, "patch-options");
        optionsButton.setOnClickListener(new PatchesClickListener(this, 0));
        page.titleBar.addView(optionsButton, new LinearLayout.LayoutParams(-2, SettingsTransfer.dpToPx(this, 48.0f)));

        ViewGroup toolbar = SettingsTransfer.createRow(this);
        Switch automatic = new Switch(this);
        automatic.setText(R.string.patches_automatic);
        SettingsTransfer.styleSwitch(automatic);
        // The automatic switch starts on when the preference has never been stored.
        automatic.setChecked(store.prefs.getBoolean("automatic", true));
        automatic.setOnCheckedChangeListener(new CheckedChangeListener2(2, this));
        toolbar.addView(automatic, new LinearLayout.LayoutParams(0, -1, 1.0f));
        View refresh = SettingsTransfer.createButton(this, getString(R.string.patches_refresh), false);
        refresh.setOnClickListener(new PatchesClickListener(this, 1));
        toolbar.addView(refresh, new LinearLayout.LayoutParams(-2, -1));
        View download = SettingsTransfer.createButton(this, getString(R.string.patches_update), false);
        download.setOnClickListener(new PatchesClickListener(this, 2));
        toolbar.addView(download, new LinearLayout.LayoutParams(-2, -1));

        ViewGroup body = page.bodyLayout;
        body.addView(toolbar, SettingsTransfer.createLayoutParams(this, -2, 12));
        ViewGroup split = SettingsTransfer.createRow(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; with weights 0.5 and 1.0 the option list
        // gets a third of the split's width and the patch pane two thirds.
        body.addView(split, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        optionList = new ListView(this);
        SettingsTransfer.configureList(optionList);
        LinearLayout.LayoutParams optionsParams = new LinearLayout.LayoutParams(0, -1, 0.5f);
        optionsParams.setMarginEnd(SettingsTransfer.dpToPx(this, 8.0f));
        split.addView(optionList, optionsParams);

        ViewGroup listPane = SettingsTransfer.createColumn(this);
        split.addView(listPane, new LinearLayout.LayoutParams(0, -1, 1.0f));
        statusView = SettingsTransfer.createLabel(this, "", 13, -4669252, false);
        listPane.addView(statusView, SettingsTransfer.createLayoutParams(this, -2, 6));
        searchBox = new EditText(this);
        searchBox.setSingleLine(true);
        searchBox.setHint(R.string.focused_search_hint);
        SettingsTransfer.styleEditText(searchBox);
        listPane.addView(searchBox, SettingsTransfer.createLayoutParams(this, 48, 12));
        patchList = new ListView(this);
        SettingsTransfer.configureList(patchList);
        listPane.addView(patchList, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        patchList.setOnItemClickListener(new PatchItemClickListener(this, 0));
        optionList.setOnItemClickListener(new PatchItemClickListener(this, 1));
        optionList.setOnItemLongClickListener(new PatchLongClickListener(this));
        // The watcher is attached before the saved query is restored, so restored text reaches it
        // just as typed text does.
        searchBox.addTextChangedListener(new SearchTextWatcher(4, this));
        if (savedInstanceState != null) {
            searchBox.setText(savedInstanceState.getString("search", ""));
        }
        // Runs last because startRefresh writes to statusView.
        startRefresh(false);
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        // Stores the visible list position under the current key before the navigation bundle is
        // taken.
        if (selectedKey != null) {
            navigation.saveState(patchList, selectedKey);
        }
        state.putBundle("patch_navigation", navigation.toBundle());
        state.putString("repository", repository);
        state.putString("search", searchBox.getText().toString());
        super.onSaveInstanceState(state);
    }
}
