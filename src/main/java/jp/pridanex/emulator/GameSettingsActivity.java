/*
 * Shows one of two screens, chosen by whether the launch intent has a settings_page extra: a
 * settings dashboard run by a SettingsNavigator, or a filterable list of emulator setting rows. In
 * list mode, onCreate builds the toolbar, game label and the category and result lists, then
 * queues a DispatchRunnable4 on the shared GameSettings executor. filterSettings rebuilds
 * filteredSettings and the list adapter from allSettings whenever the search, category or advanced
 * mode changes. Tapping a row opens showSettingDialog, whose show listener handles the dialog
 * buttons. Scroll positions are kept per list state in a DriverStore and survive recreation
 * through onSaveInstanceState.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

/**
 * Settings screen: either the settings dashboard or a searchable list of emulator settings.
 */
public class GameSettingsActivity extends TvAwareActivity {
    // Setting ids that resolve to friendly display titles when
    // Settings is opened from the Emulation page.
    public static final LinkedHashMap<String, Integer> TITLE_RES_IDS = new LinkedHashMap<>();
    static {
        // The keys also act as the whitelist on the Emulation page. filterSettings skips every id
        // not listed, and both titles there come from get on this map, so only listed ids can
        // reach those lookups.
        TITLE_RES_IDS.put("draw_resolution_scale_x", R.string.settings_draw_resolution_scale_x);
        TITLE_RES_IDS.put("draw_resolution_scale_y", R.string.settings_draw_resolution_scale_y);
        TITLE_RES_IDS.put("framerate_limit", R.string.display_framerate_limit);
        TITLE_RES_IDS.put("frame_interpolation", R.string.display_frame_interpolation);
        TITLE_RES_IDS.put("vsync", R.string.display_vsync);
        TITLE_RES_IDS.put("apply_patches", R.string.misc_apply_patches);
    }

    /**
     * The same executor instance as GameSettings, so the initial load and the dialog's background
     * work share it with GameSettings' own tasks.
     */
    public final ExecutorService executor = GameSettings.executor;
    // Full unfiltered setting table and category list.
    // Each row: key, category, description, type, value, default, a "true"/"false" flag, then enum choices from index 8.
    public String[][] allSettings = new String[0][];
    /**
     * Index 0 and any index past the end mean "no category" in filterSettings, so the first entry
     * never acts as a filter.
     */
    public final ArrayList<String> categoryNames = new ArrayList<>();
    // Value of the settings_group extra; rows are filtered by it unless it is empty or "all".
    public String settingsGroup = "";
    // Rows currently mapped to ListView adapter positions.
    public final ArrayList<String[]> filteredSettings = new ArrayList<>();
    public EditText searchField;
    public ListView resultList;
    public ListView categoryList;
    public TextView headerText;
    /**
     * Replaced in onCreate by a store rebuilt from the saved cvar_navigation bundle.
     */
    public DriverStore navigationState = new DriverStore();
    /**
     * While true, onBackPressed does nothing; startBackgroundWork sets it.
     */
    public boolean busy;
    /**
     * Key of the list state last shown, in the form categoryIndex:advancedMode:searchText, for
     * example "2:false:vsync"; null until the first filter pass.
     */
    public String lastNavigationState;
    public int categoryIndex;
    /**
     * isGlobalScope selects the scope labels shown on each row; isEmulationPage and groupFilter
     * decide which rows pass filterSettings and which views are hidden.
     */
    public boolean isGlobalScope;
    public boolean isEmulationPage;
    public boolean groupFilter;
    public boolean advancedMode;
    public CheckBox advancedCheckBox;
    public GameSettings gameSettings;
    // Reference to the top-level settings dashboard, when this activity shows it.
    public SettingsNavigator dashboardController;
    // EditText waiting for a picked path; filled in onActivityResult.
    public EditText pendingPathField;
    // Chooses which resolver turns the picked Uri into a file path.
    public boolean useUriPicker;

    /**
     * Builds and shows the edit dialog for one setting row, laid out as described at allSettings:
     * s[2] is shown as the description, s[5] as the default, s[3] picks the editor and s[4] is the
     * current value.
     */
    public final void showSettingDialog(String[] s) {
        // Language has its own picker
        if (s[0].equals("ui_locale")) {
            EmulatorUtils.showLanguagePicker(this);
            return;
        }

        LinearLayout layout = SettingsTransfer.createColumn(this);
        int p = SettingsTransfer.dpToPx(this, 20);
        layout.setPadding(p, 0, p, 0);

        // Description
        layout.addView(SettingsTransfer.createLabel(this, s[2], 14, 0xFFF2F5F3, false));

        // Default value hint
        layout.addView(SettingsTransfer.createLabel(this, getString(R.string.settings_value_default, s[5]), 13, 0xFFB8C0BC, false));

        // Choice list for bool and enum settings; other types get a text field
        ArrayList<String> choices = new ArrayList<>();
        // Bool settings always get exactly the choices "false" then "true". Other rows get enum
        // choices only when they have entries past index 7; a row of 10 entries gives the 2
        // choices s[8] and s[9].
        if (s[3].equals("bool")) {
            choices.addAll(Arrays.asList("false", "true"));
        } else if (s.length > 8) {
            // Enum choices follow the fixed fields.
            choices.addAll(Arrays.asList(s).subList(8, s.length));
        }

        // Choice selector
        OptionSelector selector = new OptionSelector(this, choices, choices.indexOf(s[4]));

        // The selector above is built even for text settings; with no choices, or with a current
        // value not in the list, indexOf passes -1 as its start index.
        EditText edit = new EditText(this);
        edit.setId(R.id.settings_value_edit);
        edit.setSingleLine(true);
        // The text field is created in every case but added to the layout only when there are no
        // choices. It is still handed to the show listener either way.
        if (choices.isEmpty()) {
            edit.setText(s[4]);
            if (s[3].equals("integer") || s[3].equals("double")) {
                // Integer and double settings accept signed numbers, and only double also accepts
                // a decimal point. Other text types keep the default keyboard.
                int type = android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED;
                if (s[3].equals("double")) type |= android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;
                edit.setInputType(type);
            }
            layout.addView(edit);
            // Browse button for path settings
            if (s[3].equals("path")) {
                View browseBtn = SettingsTransfer.createButton(this, getString(R.string.guest_folder_browse), false);
                // The listener gets both the field and the row, so a picked folder can be written
                // back into this field.
                browseBtn.setOnClickListener(new FolderClickListener(this, edit, s));
                layout.addView(browseBtn);
            }
        } else {
            layout.addView((Button) selector.view);
        }

        // Result label
        TextView resultLabel = SettingsTransfer.createLabel(this, "", 13, 0xFFFFB4AB, false);
        layout.addView(resultLabel);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);

        // On the Emulation page the title comes from TITLE_RES_IDS, which every row there is in.
        // The buttons are created with null listeners, and the show listener receives the dialog
        // along with all of its inputs.
        AlertDialog dlg = new DialogBuilder(this)
                .setTitle(isEmulationPage ? getString(TITLE_RES_IDS.get(s[0])) : s[0])
                .setView(scroll)
                .setPositiveButton(R.string.settings_apply, null)
                .setNeutralButton(R.string.settings_restore_default, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dlg.setOnShowListener(new GameSettingsShowListener(this, dlg, resultLabel, s, choices, edit, selector));
        dlg.show();
    }

    /**
     * Rebuilds filteredSettings and the result list from allSettings, saving the scroll position
     * of the old list state first and restoring the position saved for the new one.
     */
    public final void filterSettings() {
        // Before the table has loaded there is nothing to filter, and the list and its saved state
        // are left alone.
        if (allSettings.length == 0) return;
        // Saves the old list's position under its own key before the adapter is replaced.
        if (lastNavigationState != null) navigationState.saveState(resultList, lastNavigationState);

        // The query is lower-cased with Locale.ROOT and trimmed, so "  VSync " searches as
        // "vsync".
        String query = searchField.getText().toString().toLowerCase(Locale.ROOT).trim();
        // With 3 category names, categoryIndex 1 or 2 filters by that name, while 0 or 3 yields ""
        // and shows every category.
        String selectedCategory = categoryIndex <= 0 || categoryIndex >= categoryNames.size() ? "" : categoryNames.get(categoryIndex);

        filteredSettings.clear();
        ArrayList<Map<String, String>> listData = new ArrayList<>();
        for (String[] s : allSettings) {
            if (isEmulationPage && !TITLE_RES_IDS.containsKey(s[0])) continue;
            if (groupFilter && !settingsGroup.equals(EmulatorUtils2.settingCategory(s[0], s[1]))) continue;
            // In a group view, rows flagged by isIncompatibleUpdateFlagged stay hidden unless
            // advanced mode is on or a search has been typed.
            if (groupFilter && !advancedMode && query.isEmpty() && EmulatorUtils2.isIncompatibleUpdateFlagged(s)) continue;
            if (!selectedCategory.isEmpty() && !selectedCategory.equals(s[1])) continue;
            int titleRes = SettingsNavigator.settingLabelRes(s[0]);
            // Builds the group's path label plus the localized title, so a search can match
            // translated text as well as the raw row.
            String localizedPath = (groupFilter ? SettingsNavigator.pathLabel(this, SettingsNavigator.findItem(settingsGroup)) : "")
                    + (titleRes == 0 ? "" : " " + getString(titleRes));
            if (!EmulatorUtils2.matchesGameSearch(query, s, localizedPath)) continue;
            // The row is added to filteredSettings and listData in the same pass, so adapter
            // position n always maps to filteredSettings.get(n).
            filteredSettings.add(s);
            Map<String, String> row = new HashMap<>();
            // Localized titles are used only in group views; elsewhere, outside the Emulation
            // page, the raw setting id is the title.
            int displayTitleRes = groupFilter && titleRes != 0 ? titleRes : 0;
            String title;
            if (isEmulationPage) {
                title = getString(TITLE_RES_IDS.get(s[0]));
            } else {
                title = displayTitleRes == 0 ? s[0] : getString(displayTitleRes);
            }
            row.put("name", title);
            // The second line starts with the raw id in group views, and otherwise with the
            // translated category.
            String scopeLabel = groupFilter ? s[0] : GameSettings.translateNative(s[1]);
            // s[6] and the scope pick the suffix. "true" shows application default in global scope
            // and controlled here per game. Any other value shows system default in global scope
            // and application default per game.
            String scopeSuffix = s[6].equals("true") ? (isGlobalScope ? getString(R.string.settings_value_application_default) : getString(R.string.settings_value_controlled_here)) : (isGlobalScope ? getString(R.string.settings_value_system_default) : getString(R.string.settings_value_application_default));
            row.put("value", scopeLabel + " · " + s[4] + " · " + scopeSuffix);
            listData.add(row);
        }

        resultList.setAdapter(new ListItemAdapter(this, this, listData, new String[]{"name", "value"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        ArrayList<String> itemTitles = new ArrayList<>();
        for (String[] s : filteredSettings) itemTitles.add(s[0]);
        // The item titles are kept in the same order as the adapter rows.
        SettingsTransfer.setItemKeys(resultList, itemTitles);
        // The new state key is recorded before restoring, so the next call saves this list's
        // position under it.
        lastNavigationState = categoryIndex + ":" + advancedMode + ":" + searchField.getText().toString();
        navigationState.restoreState(resultList, lastNavigationState);
    }

    // Disables the dialog's buttons and runs the work on the settings executor.
    public final void startBackgroundWork(AlertDialog dlg, TextView resultLabel, String initMsg, String selectedValue) {
        // Sets busy before the task is queued, so back presses are ignored from this point. All
        // three buttons are disabled and the dialog can't be cancelled, so no second action can
        // start while the task runs.
        busy = true;
        for (int b : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            if (dlg.getButton(b) != null) dlg.getButton(b).setEnabled(false);
        }
        DialogUtils.setDialogCancelable(dlg, false);
        executor.execute(new ActionTask2(this, initMsg, selectedValue, dlg, resultLabel));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Let the embedded dashboard handle its own results first.
        if (dashboardController != null && dashboardController.onActivityResult(requestCode, resultCode, data)) return;
        // The pending field is cleared before any check, so a later result can never write into
        // this field again.
        EditText targetEditText = pendingPathField;
        pendingPathField = null;
        // Ignored unless this is request code 7302 with RESULT_OK and a data Uri, and the waiting
        // field is still attached to a window.
        if (requestCode != 7302 || resultCode != RESULT_OK || targetEditText == null || !targetEditText.isAttachedToWindow() || data == null || data.getData() == null) {
            return;
        }
        try {
            // useUriPicker picks the resolver that turns the Uri into a File. Its absolute path
            // fills the field, and an IOException is shown as the field's error instead.
            targetEditText.setText((useUriPicker
                    ? EmulatorUtils.resolveTreeUri(GameSettingsActivity.this, data.getData())
                    : EmulatorUtils.resolveContentFile(GameSettingsActivity.this, data.getData())).getAbsolutePath());
        } catch (IOException e) {
            targetEditText.setError(DialogUtils.describeError(GameSettingsActivity.this, e));
        }
    }

    @Override
    public final void onBackPressed() {
        // Does nothing while busy. Otherwise the dashboard may handle back itself, and only when
        // it doesn't is the return target worked out.
        if (!busy && (dashboardController == null || !dashboardController.handleBack())) {
            Intent returnIntent = getIntent();
            String returnPage = returnIntent.getStringExtra("settings_return_manager_page");
            Bundle returnScope = returnIntent.getBundleExtra("settings_return_manager_scope");
            Intent restoreIntent = null;
            // Only a return page of patches or title_updates, together with a scope bundle, sends
            // the user back to ToolsActivity. Every other case falls through to the default back
            // behaviour.
            if (("patches".equals(returnPage) || "title_updates".equals(returnPage)) && returnScope != null) {
                restoreIntent = new Intent(this, ToolsActivity.class).putExtra("page", returnPage);
                int titleId = returnScope.getInt("title_id", 0);
                restoreIntent.putExtra("title_id", titleId)
                        .putExtra("version", returnScope.getInt("version", 0))
                        .putExtra("disc", returnScope.getInt("disc", 0));
                // The game identity extras are copied only for a real title; title id 0 keeps just
                // title_id, version and disc.
                if (titleId != 0) {
                    for (String key : new String[]{"game_path", "game_name", "game_id"}) {
                        if (returnScope.containsKey(key)) {
                            restoreIntent.putExtra(key, returnScope.getString(key));
                        }
                    }
                }
                Bundle returnNavigation = returnIntent.getBundleExtra("settings_return_manager_navigation");
                if (returnNavigation != null) {
                    // The navigation bundle is copied into a new Bundle before it is put on the
                    // new intent.
                    restoreIntent.putExtra("settings_return_manager_navigation", new Bundle(returnNavigation));
                }
            }
            if (restoreIntent == null) {
                super.onBackPressed();
            } else {
                // ToolsActivity is started and this activity finished, rather than just going
                // back, so the manager page is rebuilt from the extras above.
                startActivity(restoreIntent);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch gets a DriverStore built from null.
        navigationState = new DriverStore(savedInstanceState == null
                ? null : savedInstanceState.getBundle("cvar_navigation"));
        Intent launchIntent = getIntent();
        // Global scope: no game_path extra and no title id.
        boolean hasGamePath = launchIntent.hasExtra("game_path");
        int titleId = EmulatorUtils.getTitleIdExtra(launchIntent);
        // Global scope only when there is no game_path extra and the title id is 0.
        isGlobalScope = !hasGamePath && titleId == 0;
        // Without a settings_page extra this activity shows the settings dashboard.
        if (!getIntent().hasExtra("settings_page")) {
            SidebarLayout frame = new SidebarLayout(this, getString(R.string.settings_title), new DispatchRunnable3(17, this), true);
            dashboardController = new SettingsNavigator(this, frame, getIntent(), savedInstanceState == null ? null : savedInstanceState.getBundle("dashboard"));
            // Dashboard mode returns here, so searchField, resultList and the other list-mode
            // views stay null for this activity's lifetime.
            return;
        }
        isEmulationPage = "emulation".equals(getIntent().getStringExtra("settings_page"));
        String group = Objects.toString(getIntent().getStringExtra("settings_group"), "");
        settingsGroup = group;
        // An empty group or "all" turns group filtering off.
        groupFilter = !group.isEmpty() && !group.equals("all");
        // Advanced mode is taken only from saved state; a fresh launch always starts with it off.
        advancedMode = savedInstanceState != null && savedInstanceState.getBoolean("advanced");

        getWindow().setStatusBarColor(0xFF0B0E0D);
        getWindow().setNavigationBarColor(0xFF0B0E0D);
        SidebarLayout frame = new SidebarLayout(this, groupFilter ? SettingsNavigator.pathLabel(this, SettingsNavigator.findItem(settingsGroup)) : getString(isEmulationPage ? R.string.emulation_settings_title : R.string.dashboard_game_settings), new DispatchRunnable3(17, this), true);
        frame.backEnabled = new EnabledCheck(5, this);
        ViewGroup content = frame.bodyLayout;

        // Toolbar
        LinearLayout toolbar = SettingsTransfer.createRow(this);
        content.addView(toolbar, SettingsTransfer.createLayoutParams(this, -2, 12));

        searchField = new EditText(this);
        searchField.setId(R.id.settings_search);
        searchField.setSingleLine(true);
        searchField.setHint(R.string.settings_search_hint);
        SettingsTransfer.styleEditText(searchField);
        NameListSupplier clearListener = new NameListSupplier(0, GameSettingsActivity.this);
        SettingsTransfer.addClearButton(searchField);
        ((ClearButtonState) searchField.getTag(R.id.clear_button_state)).onClear = clearListener;
        LinearLayout.LayoutParams searchLp = new LinearLayout.LayoutParams(0, -1, 1);
        searchLp.setMarginEnd(SettingsTransfer.dpToPx(this, 8));
        toolbar.addView(searchField, searchLp);

        View resetBtn = SettingsTransfer.createButton(this, getString(R.string.settings_reset), false);
        resetBtn.setId(R.id.settings_reset);
        resetBtn.setEnabled(false);
        resetBtn.setOnClickListener(new ClickActionListener(0, GameSettingsActivity.this));
        toolbar.addView(resetBtn, new LinearLayout.LayoutParams(-2, -1));
        // The reset button starts disabled and is hidden in group views.
        if (groupFilter) resetBtn.setVisibility(View.GONE);

        advancedCheckBox = new CheckBox(this);
        advancedCheckBox.setText(R.string.advanced);
        SettingsTransfer.styleSwitch(advancedCheckBox);
        advancedCheckBox.setTextSize(13);
        advancedCheckBox.setChecked(advancedMode);
        // The advanced checkbox starts hidden, whatever its checked state.
        advancedCheckBox.setVisibility(View.GONE);
        advancedCheckBox.setOnCheckedChangeListener(new CheckedChangeListener2(1, GameSettingsActivity.this));
        toolbar.addView(advancedCheckBox, new LinearLayout.LayoutParams(-2, -1));

        if (isEmulationPage) toolbar.setVisibility(View.GONE);

        // Game context
        String gameName = getIntent().getStringExtra("game_name");
        if (gameName == null || gameName.trim().isEmpty()) {
            // Without a usable game name, the title id is shown as 8 upper-case hex digits, so
            // 0x1A2B shows as "00001A2B".
            gameName = String.format(Locale.ROOT, "%08X", EmulatorUtils.getTitleIdExtra(getIntent()));
        }
        content.addView(SettingsTransfer.createLabel(this, isGlobalScope ? getString(R.string.settings_global_target) : getString(R.string.settings_game_target, gameName), 13, 0xFFB8C0BC, false));
        headerText = SettingsTransfer.createLabel(this, getString(R.string.settings_loading), 12, 0xFFB8C0BC, false);
        content.addView(headerText, SettingsTransfer.createLayoutParams(this, -2, 5));

        LinearLayout splitLayout = SettingsTransfer.createRow(this);
        splitLayout.setGravity(Gravity.TOP);
        content.addView(splitLayout, new LinearLayout.LayoutParams(-1, 0, 1));

        categoryList = new ListView(this);
        if (isEmulationPage || groupFilter) categoryList.setVisibility(View.GONE);
        categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        SettingsTransfer.configureList(categoryList);
        LinearLayout.LayoutParams categoryLp = new LinearLayout.LayoutParams(0, -1, 0.34f);
        categoryLp.setMarginEnd(SettingsTransfer.dpToPx(this, 8));
        splitLayout.addView(categoryList, categoryLp);

        resultList = new ListView(this);
        SettingsTransfer.configureList(resultList);
        resultList.setId(R.id.settings_result_list);
        splitLayout.addView(resultList, new LinearLayout.LayoutParams(0, -1, 1));
        resultList.setOnItemClickListener(new GameSettingsItemListener(this, 0));

        categoryList.setOnItemClickListener(new GameSettingsItemListener(this, 1));

        searchField.addTextChangedListener(new SearchTextWatcher(0, GameSettingsActivity.this));

        // The text is set after the watcher is attached, so the watcher sees a restored search or
        // a preset settings_option query.
        if (savedInstanceState != null) searchField.setText(savedInstanceState.getString("search", ""));
        else if (getIntent().hasExtra("settings_option"))
            searchField.setText(getIntent().getStringExtra("settings_option"));

        // The setting table is loaded off the UI thread; the reset button and saved state are
        // handed to that task.
        executor.execute(new DispatchRunnable4(this, resetBtn, savedInstanceState, 4));
    }

    @Override
    public final void onDestroy() {
        // Lets the dashboard release its own resources before the activity is torn down.
        if (dashboardController != null) dashboardController.onDestroy();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The dashboard reloads on every resume.
        if (dashboardController != null) dashboardController.startLoad();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the current list position first, so the saved bundle includes the latest scroll
        // state.
        if (lastNavigationState != null) navigationState.saveState(resultList, lastNavigationState);
        outState.putBundle("cvar_navigation", navigationState.toBundle());
        if (dashboardController != null) outState.putBundle("dashboard", dashboardController.saveState());
        if (searchField != null) outState.putString("search", searchField.getText().toString());
        outState.putInt("category", categoryIndex);
        outState.putBoolean("advanced", advancedMode);
        super.onSaveInstanceState(outState);
    }
}
