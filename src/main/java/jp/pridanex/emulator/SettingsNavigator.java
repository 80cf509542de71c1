/*
 * Builds and drives the settings browser, either for global settings or for one game when the
 * launching intent names a game path or a nonzero title id. The constructor builds a search box,
 * an optional refresh button, a breadcrumb line and a content area, then calls render() and starts
 * one background load through SettingsLoader. Each render() call rebuilds the content: either a
 * filtered result list for the current query or the child items of the current section. openItem()
 * either navigates into a section or dispatches the item to an activity, dialog or document
 * folder. Navigation position, query text and focused key are kept in fields and saved to and
 * restored from a Bundle.
 */
package jp.pridanex.emulator;

import choices.ChoiceMapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class SettingsNavigator {

    /**
     * Bundle keys shared by saveState() and the constructor; changing one breaks restoring state
     * saved under the old key.
     */
    private static final String STATE_NAVIGATION = "navigation";
    private static final String STATE_SECTION = "section";
    private static final String STATE_SEARCH = "search";
    private static final String STATE_FOCUSED_KEY = "focused";
    private static final String STATE_TRACE_PERMISSION = "trace_permission";

    /**
     * Root-level sections, all of kind 1, which openItem() treats as navigable pages.
     * findKnownItem() searches this list and subSections only.
     */
    public static final List topSections = Arrays.asList(new SettingItem[]{
            newItem("video", 2131559740, 2131559743, "screen", 1),
            newItem("audio", 2131559628, 2131559631, "audio", 1),
            newItem("controls", 2131559674, 2131559679, "controls", 1),
            newItem("content", 2131559462, 2131559463, "folder", 1),
            newItem("shell", 2131559460, 2131559461, "shell", 1),
            newItem("power", 2131559726, 2131559727, "clock", 1),
            newItem("diagnostics", 2131559464, 2131559465, "chart", 1),
    });

    /**
     * Nested sections, also all kind 1. Together with topSections these are the only keys
     * findKnownItem() accepts, so a restored or requested section outside both lists is reset to
     * the root.
     */
    public static final List subSections = Arrays.asList(new SettingItem[]{
            newItem("video.advanced", 2131559489, 2131559490, "vulkan", 1),
            newItem("controls.quick", 2131559499, 2131559500, "controls", 1),
            newItem("content.saved_data", 2131559513, 2131559514, "folder", 1),
            newItem("content.advanced", 2131559470, 2131559471, "folder", 1),
            newItem("content.mods", 2131559474, 2131559475, "gear", 1),
            newItem("shell.appearance", 2131559452, 2131559453, "shell", 1),
            newRestartItem("shell.profiles", 2131559454, 2131559455, "user", 1),
            newRestartItem("shell.services", 2131559456, 2131559457, "gear", 1),
            newRestartItem("shell.support", 2131559458, 2131559459, "file", 1),
            newItem("emulation", 2131559482, 2131559483, "cpu", 1),
            newItem("console", 2131559638, 2131559641, "console", 1),
            newItem("diagnostics.advanced", 2131559480, 2131559481, "gear", 1),
    });

    /**
     * Leaf destinations searched by findItem() after the two section lists; render() searches it
     * together with subSections but never with topSections. It includes "all", the final fallback
     * of findItem().
     */
    public static final List allItems;

    static {
        SettingItem[] items = new SettingItem[]{
                newRestartItem("general.setup", 2131559596, 2131559569, "gear", 28),
                newItem("general.config", 2131559721, 2131559722, "gear", 2),
                newItem("general.recommended", 2131559357, 2131559311, "gear", 24),
                newItem("general.transfers", 2131559974, 2131559946, "folder", 27),
                newItem("all", 2131559626, 2131559627, "file", 2),
                newItem("general.about", 2131559717, 2131559718, "console", 18),
                newItem("general.faq", 2131559723, 2131559724, "file", 19),
                newItem("general.compatibility", 2131559719, 2131559720, "controls", 20),
                newRestartItem("general.app_updates", 2131560057, 2131560050, "file", 25),
                newRestartItem("general.privacy", 2131559447, 2131559445, "chart", 26),
                newItem("video.drivers", 2131559741, 2131559742, "driver", 3),
                newItem("video.compatibility", 2131559206, 2131559194, "vulkan", 38),
                newItem("video.resolution", 2131559752, 2131559753, "resolution", 2),
                newItem("video.presentation", 2131559748, 2131559749, "presentation", 2),
                newItem("video.interpolation", 2131559744, 2131559745, "interpolation", 2),
                newItem("video.postprocess", 2131559746, 2131559747, "effects", 2),
                newItem("video.shaders", 2131559754, 2131559755, "shader", 2),
                newItem("video.rendering", 2131559750, 2131559751, "vulkan", 2),
                newItem("video.vulkan", 2131559756, 2131559757, "gear", 2),
                newItem("audio.volume", 2131559634, 2131559635, "audio", 2),
                newItem("audio.latency", 2131559632, 2131559633, "clock", 2),
                newItem("audio.xma", 2131559636, 2131559637, "cpu", 2),
                newItem("audio.console", 2131559629, 2131559630, "console", 2),
                newItem("controls.controller", 2131559675, 2131559676, "controls", 2),
                newItem("controls.touch", 2131559682, 2131559683, "touch", 4),
                newRestartItem("controls.enable_touch", 2131559677, 2131559678, "touch", 5),
                newRestartItem("controls.remote", 2131559680, 2131559681, "controls", 6),
                newItem("controls.rumble_test", 2131559422, 2131559412, "controls", 29),
                newItem("controls.shortcuts", 2131558538, 2131558531, "controls", 30),
                newItem("controls.favorites", 2131559282, 2131559275, "controls", 31),
                newItem("emulation.cpu", 2131559705, 2131559706, "cpu", 2),
                newItem("emulation.kernel", 2131559708, 2131559709, "gear", 2),
                newItem("emulation.memory", 2131559710, 2131559711, "memory", 2),
                newItem("emulation.timing", 2131559712, 2131559713, "clock", 2),
                newItem("emulation.xefu", 2131559714, 2131559715, "console", 2),
                newItem("power.thermal", 2131559728, 2131559729, "clock", 2),
                newItem("console.region", 2131559644, 2131559645, "language", 2),
                newItem("console.system", 2131559646, 2131559647, "console", 2),
                newItem("console.video", 2131559648, 2131559649, "screen", 2),
                newItem("console.capabilities", 2131559639, 2131559640, "gear", 2),
                newRestartItem("console.profiles", 2131559642, 2131559643, "user", 7),
                newRestartItem("console.trophies", 2131559990, 2131559986, "star", 36),
                newRestartItem("shell.language", 2131559734, 2131559735, "language", 14),
                newRestartItem("shell.splash", 2131559484, 2131559485, "clock", 15),
                newRestartItem("shell.artwork", 2131558420, 2131558409, "folder", 21),
                newRestartItem("shell.appearance.pip", 2131559145, 2131559114, "screen", 22),
                newRestartItem("shell.displays", 2131560011, 2131560004, "screen", 23),
                newItem("shell.notifications", 2131559736, 2131559737, "effects", 2),
                newItem("shell.interface", 2131559732, 2131559733, "shell", 2),
                newItem("content.install", 2131559656, 2131559657, "folder", 8),
                newItem("content.storage", 2131559472, 2131559473, "memory", 32),
                newItem("content.title_updates", 2131559478, 2131559479, "file", 33),
                newItem("content.updates", 2131559670, 2131559671, "file", 2),
                newItem("content.saves", 2131559668, 2131559669, "folder", 9),
                newItem("content.patches", 2131559662, 2131559663, "gear", 2),
                newItem("content.patch_manager", 2131559476, 2131559477, "file", 10),
                newItem("content.plugins", 2131559666, 2131559667, "vulkan", 2),
                newRestartItem("content.plugin_files", 2131559664, 2131559665, "folder", 12),
                newItem("content.folders", 2131559653, 2131559654, "folder", 2),
                newRestartItem("content.sources", 2131559254, 2131559237, "folder", 34),
                newRestartItem("content.migration", 2131558940, 2131558935, "folder", 37),
                newRestartItem("content.files", 2131559651, 2131559652, "folder", 11),
                newItem("content.vfs", 2131559672, 2131559673, "memory", 2),
                newItem("content.media", 2131559658, 2131559659, "console", 2),
                newRestartItem("diagnostics.hud", 2131559692, 2131559693, "chart", 16),
                newRestartItem("diagnostics.logs", 2131559696, 2131559697, "file", 13),
                newRestartItem("diagnostics.history", 2131559519, 2131559520, "clock", 35),
                newItem("diagnostics.logging", 2131559694, 2131559695, "file", 2),
                newItem("diagnostics.gpu", 2131559689, 2131559690, "screen", 2),
                newItem("diagnostics.cpu", 2131559687, 2131559688, "cpu", 2),
                newItem("diagnostics.audio", 2131559685, 2131559686, "audio", 2),
                newItem("diagnostics.memory", 2131559698, 2131559699, "memory", 2),
                newItem("diagnostics.profiler", 2131559700, 2131559701, "chart", 2),
                newRestartItem("diagnostics.trace", 2131559702, 2131559703, "file", 17),
        };
        // Arrays.asList gives a fixed-size list backed by the array, so it cannot be added to;
        // render() copies it into a new ArrayList before merging.
        allItems = Arrays.asList(items);
    }

    public final TvAwareActivity activity;
    public final SidebarLayout host;
    public final Intent intent;
    /**
     * True only when the intent has no "game_path" extra and its title id extra is 0; it picks
     * subtitles, title-id propagation in createIntent(), and which items are shown or reachable.
     */
    public final boolean globalSettings;
    public final LinearLayout searchBar;
    public final EditText searchField;
    public final TextView breadcrumb;
    public final LinearLayout contentLayout;
    /**
     * Replaced with the new scroll view on every browse render() and set to null for search
     * results, so it is non-null only while the section list is shown.
     */
    public ScrollView scrollView;
    /**
     * Created only for global settings; it stays null for per-game settings, which is why render()
     * checks it before enabling.
     */
    public ImageButton refreshButton;
    /**
     * Created lazily on the first use of the update-menu destination and then reused; onDestroy()
     * closes it.
     */
    public DialogManager updater;
    /**
     * Current section key after alias resolution; the empty string means the root list.
     */
    public String section = "";
    /**
     * Key of the item to refocus when returning to a list. openItem() sets it before leaving and
     * handleBack() sets it to the section being left.
     */
    public String focusedKey = "";
    /**
     * Rows from the loaded configuration; entry[0] is the setting name, entry[0] and entry[1]
     * together give its category, and entry[4] is shown in search results. It is empty until
     * loading fills it, so option pages stay hidden before then.
     */
    public String[][] settingEntries = new String[0][];
    /**
     * Per-view scroll and focus state keyed by stateKey, persisted through saveState().
     */
    public DriverStore navigation = new DriverStore();
    /**
     * Composite key section + ":" + query of the view currently shown; null until the first render
     * after loading finishes or fails.
     */
    public String stateKey;
    public boolean ready;
    public boolean destroyed;
    /**
     * Guards startLoad() so a single SettingsLoader is queued per instance even if startLoad() is
     * called again.
     */
    public boolean loadRequested;
    public boolean busy;
    public boolean traceRequested;
    /**
     * Non-null when loading failed; render() then shows the error text and openItem() allows only
     * a fixed set of destinations.
     */
    public Exception error;
    public int generation;
    public int titleId;
    public OptionGrid settingsList;

    /**
     * Copies the intent, decides global or per-game mode, restores or reads the section, builds
     * the title bar and body views, then renders once and starts loading. A saved Bundle wins over
     * the "settings_section" extra. The first render happens before loading, so it shows the
     * loading subtitle and only items that do not depend on loaded entries.
     */
    public SettingsNavigator(
            TvAwareActivity activity,
            SidebarLayout host,
            Intent input,
            Bundle savedState) {
        this.activity = activity;
        this.host = host;
        // The copy constructor keeps later extra changes from touching the caller's intent;
        // createIntent() copies its extras for per-game targets.
        intent = new Intent(input);
        host.setCurrentTag(null);
        boolean hasGamePath = this.intent.hasExtra("game_path");
        int requestedTitleId = EmulatorUtils.getTitleIdExtra(this.intent);
        globalSettings = !hasGamePath && requestedTitleId == 0;
        // Global mode forces titleId to 0; otherwise the extra is read again, so a game path with
        // no title id extra gives 0 in per-game mode.
        titleId = globalSettings ? 0 : EmulatorUtils.getTitleIdExtra(this.intent);
        // A saved Bundle restores navigation state, section, focused key and the pending trace
        // flag; the search text is restored later, after its watcher is attached.
        if (savedState != null) {
            navigation = new DriverStore(
                    savedState.getBundle(STATE_NAVIGATION));
            this.section = savedState.getString(STATE_SECTION, "");
            focusedKey = savedState.getString(STATE_FOCUSED_KEY, "");
            traceRequested = savedState.getBoolean(STATE_TRACE_PERMISSION);
        } else {
            String requested = input.getStringExtra("settings_section");
            this.section = requested == null ? "" : requested;
        }
        // Aliases are resolved before validation, and any key that is not a top or sub section
        // falls back to the root, so a stale saved key or an unknown requested key opens the root
        // list.
        this.section = SettingsCategories.resolveAlias(this.section);
        if (!this.section.isEmpty() && findKnownItem(this.section) == null) {
            this.section = "";
        }
        searchField = new EditText(activity);
        searchField.setId(2131165291);
        searchField.setSingleLine(true);
        searchField.setTextSize(14f);
        searchField.setTextColor(0xfff2f5f3);
        searchField.setHintTextColor(0xffb8c0bc);
        searchField.setHint(2131559517);
        searchField.setBackgroundColor(0);
        searchField.setPadding(SettingsTransfer.dpToPx(activity, 14f), 0,
                SettingsTransfer.dpToPx(activity, 14f), 0);
        searchField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The IME action handler is installed on the tag that SettingsTransfer.attachImeAction() set,
        // so attachImeAction() must run before the tag is read and cast.
        NameListSupplier onSearchAction = new NameListSupplier(3, this);
        SettingsTransfer.attachImeAction(searchField);
        ((ImeActionTag) searchField.getTag(2131165320)).onAction = onSearchAction;

        searchBar = SettingsTransfer.createRow(activity);
        SettingsTransfer.styleSearchBox(searchBar);
        searchBar.setPadding(SettingsTransfer.dpToPx(activity, 12f), 0, 0, 0);
        IconView searchIcon = new IconView(activity, "search");
        searchBar.addView(searchIcon, new LinearLayout.LayoutParams(
                SettingsTransfer.dpToPx(activity, 20f),
                SettingsTransfer.dpToPx(activity, 20f)));
        searchBar.addView(searchField, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        host.titleBar.addView(searchBar, new LinearLayout.LayoutParams(
                SettingsTransfer.dpToPx(activity, 240f),
                SettingsTransfer.dpToPx(activity, 48f)));

        // Only global settings get the refresh button; it starts disabled, and render() enables it
        // once the load has finished and nothing is busy.
        if (globalSettings) {
            refreshButton = new ImageButton(activity);
            refreshButton.setId(R.id.omnibox_refresh_box);
            refreshButton.setImageDrawable(
                    IconView.renderIcon(24, activity, "refresh"));
            refreshButton.setScaleType(ImageView.ScaleType.CENTER);
            refreshButton.setContentDescription(activity.getString(
                    2131559503));
            refreshButton.setTooltipText(activity.getString(2131559503));
            refreshButton.setTag(R.id.tag_content_desc_res,
                    2131559503);
            refreshButton.setFocusable(true);
            refreshButton.setEnabled(false);
            SettingsTransfer.setRowBackground(refreshButton, 0xff245232);
            refreshButton.setOnClickListener(new ButtonClickListener(this, 0));
            refreshButton.setOnKeyListener(new KeyHandler(1, this));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    SettingsTransfer.dpToPx(activity, 48f),
                    SettingsTransfer.dpToPx(activity, 48f));
            params.setMarginStart(SettingsTransfer.dpToPx(activity, 8f));
            host.titleBar.addView(refreshButton, params);
        }

        // The breadcrumb sits above the content area; render() hides it only at the global root
        // after loading, where it would just repeat the page title.
        breadcrumb = SettingsTransfer.createLabel(activity, "", 13, 0xffb8c0bc, false);
        breadcrumb.setSingleLine(true);
        breadcrumb.setEllipsize(TextUtils.TruncateAt.END);
        host.bodyLayout.addView(breadcrumb, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button searchButton = SettingsTransfer.createButton(activity,
                activity.getString(2131559626), false);
        searchButton.setId(R.id.omnibox_search_button);
        // Starts disabled and render() enables it only while ready, so it cannot act on an empty
        // entry list.
        searchButton.setEnabled(false);
        searchButton.setTextSize(12f);
        searchButton.setMinHeight(0);
        searchButton.setMinimumHeight(0);
        searchButton.setOnClickListener(new ButtonClickListener(this, 1));
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                SettingsTransfer.dpToPx(activity, 48f));
        searchParams.setMarginStart(SettingsTransfer.dpToPx(activity, 8f));
        host.titleBar.addView(searchButton, searchParams);
        contentLayout = SettingsTransfer.createColumn(activity);
        contentLayout.addOnAttachStateChangeListener(
                new GlobalFocusAttachListener(contentLayout));
        contentLayout.setFocusableInTouchMode(true);
        host.bodyLayout.addView(contentLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // The content area takes focus first so the search field does not grab focus and raise the
        // keyboard when the page opens.
        contentLayout.requestFocus();
        host.bodyLayout.addOnLayoutChangeListener(new LayoutWidthListener(this, activity));
        searchField.addTextChangedListener(new SearchTextWatcher(5, this));
        // Setting the restored text after the text watcher is attached lets the watcher see it,
        // and render() below then builds with that query already in the field.
        if (savedState != null) {
            searchField.setText(savedState.getString(STATE_SEARCH, ""));
        }
        // The first render runs before loading, so it shows the loading subtitle; startLoad() then
        // queues the single background load.
        render();
        startLoad();
    }

    /**
     * Creates an item whose restart flag is false; items made this way are blocked in openItem()
     * when loading has failed.
     */
    public static SettingItem newItem(
            String key,
            int titleRes,
            int summaryRes,
            String iconName,
            int kind) {
        return new SettingItem(titleRes, summaryRes, kind, key, iconName, false);
    }

    /**
     * Same as newItem() but sets the restart flag, which lets the item open after a load failure
     * in per-game mode and adds the restart note to its search detail.
     */
    public static SettingItem newRestartItem(
            String key,
            int titleRes,
            int summaryRes,
            String iconName,
            int kind) {
        return new SettingItem(titleRes, summaryRes, kind, key, iconName, true);
    }

    /** Looks up any known item; unknown keys fall back to their alias, then to "all". */
    public static SettingItem findItem(String key) {
        // Sections are checked before leaf items, so a key present in several lists resolves to
        // the section entry.
        for (SettingItem item : (List<SettingItem>) topSections) {
            if (item.key.equals(key)) {
                return item;
            }
        }
        for (SettingItem item : (List<SettingItem>) subSections) {
            if (item.key.equals(key)) {
                return item;
            }
        }
        for (SettingItem item : (List<SettingItem>) allItems) {
            if (item.key.equals(key)) {
                return item;
            }
        }
        // Recursion here only happens when the alias differs from the key, so an unaliased unknown
        // key does not loop; "all" exists in allItems, so the final fallback always ends.
        if (!SettingsCategories.resolveAlias(key).equals(key)) {
            return findItem(SettingsCategories.resolveAlias(key));
        }
        // Never returns null for any key; callers such as pathLabel() and render() rely on this to
        // read titleRes without checks.
        return findItem("all");
    }

    /** Looks up a section that can be navigated into, or null. */
    public static SettingItem findKnownItem(String key) {
        // Unlike findItem() there is no fallback; null means the key is not a navigable section,
        // which callers treat as being at the root.
        String resolved = SettingsCategories.resolveAlias(key);
        for (SettingItem item : (List<SettingItem>) topSections) {
            if (item.key.equals(resolved)) {
                return item;
            }
        }
        for (SettingItem item : (List<SettingItem>) subSections) {
            if (item.key.equals(resolved)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns 0 for names that have no extra label; render() takes 0 to mean no label is added to
     * the search text.
     */
    public static int settingLabelRes(String name) {
        switch (name) {
            case "a64_wfe_spin_hints":
                return 2131559536;
            case "draw_resolution_scale_x":
                return 2131558592;
            case "draw_resolution_scale_y":
                return 2131558593;
            case "volume":
                return 2131559495;
            case "vsync":
            case "guest_display_refresh_cap":
                return 2131559491;
            case "async_shader_compilation":
                return 2131559466;
            case "framerate_limit":
                return 2131558588;
            case "apply_patches":
                return 2131558587;
            case "apu_max_queued_frames":
                return 2131559467;
            case "present_letterbox":
                return 2131559493;
            case "frame_interpolation":
                return 2131558589;
            case "store_shaders":
                return 2131559521;
            default:
                return 0;
        }
    }

    /** Builds the breadcrumb label from the root section down to the item. */
    public static String pathLabel(Context context, SettingItem item) {
        // Returns the titles joined from the outermost ancestor down to the item's own page. For a
        // key whose parent is P and whose parent's parent is empty, path becomes [P, key], and the
        // label is resource 2131559497 formatted with P's title, then the key's title.
        String key = item.key;
        ArrayList<String> path = new ArrayList<>();
        String current = SettingsCategories.resolveAlias(key);
        HashSet<String> visited = new HashSet<>();
        // Walks upward until findParentCategory() returns the empty string, inserting at index 0
        // so the list ends up ordered from the root down.
        for (; !current.isEmpty(); current = SettingsCategories.findParentCategory(current)) {
            // A repeated key means the parent chain loops; throwing stops the walk from looping
            // forever.
            if (!visited.add(current)) {
                throw new IllegalStateException("Cyclic settings navigation");
            }
            path.add(0, current);
        }
        String label = "";
        // The first title is used as is; each later one is combined with the label built so far
        // through the format resource, so a chain of length one gives just that title.
        for (String part : path) {
            String title = context.getString(findItem(part).titleRes);
            if (label.isEmpty()) {
                label = title;
                continue;
            }
            label = context.getString(2131559497, label, title);
        }
        return label;
    }

    /**
     * Returns true when the request code belongs here so the caller stops looking, and false for
     * any other code.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Context context = activity;
        // For request code 7612 the pending flag is cleared first; the picker is reopened only if
        // a trace request was pending and all-files access is now granted.
        if (requestCode == 7612) {
            boolean hadRequest = traceRequested;
            traceRequested = false;
            if (hadRequest && Environment.isExternalStorageManager()) {
                requestStorageAccess();
            }
            return true;
        }
        // From here on only 7613 is handled, the code requestStorageAccess() uses to open the
        // document picker.
        if (requestCode != 7613) {
            return false;
        }
        // A cancelled pick or an empty result is still consumed, with no message.
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return true;
        }
        // The picked content URI is resolved to a file whose absolute path is passed to
        // TraceActivity; any failure, including resolving the file, is shown as a long toast with
        // the error text.
        try {
            context.startActivity(new Intent(context, TraceActivity.class)
                    .putExtra("trace_path",
                            EmulatorUtils.resolveContentFile(context,
                                    data.getData()).getAbsolutePath()));
        } catch (Exception exception) {
            Toast.makeText(context, context.getString(
                            2131559060,
                            DialogUtils.describeError(context, exception)),
                    Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * False once onDestroy() ran or the activity is finishing or destroyed; callbacks can use it
     * to drop late results.
     */
    public final boolean isActive() {
        return !destroyed && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Returns true when back was consumed. The first press clears an active search, the next ones
     * move up one section at a time, and at the root it returns false so the activity handles back
     * itself.
     */
    public final boolean handleBack() {
        EditText field = searchField;
        // A focused but empty field still counts, so back first removes focus and the keyboard
        // before any navigation happens.
        if (!field.getText().toString().isEmpty() || field.hasFocus()) {
            field.clearFocus();
            contentLayout.requestFocus();
            InputMethodManager input = activity.getSystemService(
                    InputMethodManager.class);
            if (input != null) {
                input.hideSoftInputFromWindow(field.getWindowToken(), 0);
            }
            field.setText("");
            render();
            return true;
        }
        // The section being left becomes focusedKey, so the parent list can put focus back on the
        // entry the user came from.
        if (!section.isEmpty()) {
            String parent = SettingsCategories.findParentCategory(section);
            focusedKey = section;
            section = parent;
            render();
            return true;
        }
        return false;
    }

    /**
     * The destroyed flag turns later render() and startLoad() calls into no-ops; generation is
     * incremented and any open update dialog is closed.
     */
    public final void onDestroy() {
        destroyed = true;
        generation++;
        DialogManager dialogs = updater;
        if (dialogs != null) {
            dialogs.close();
        }
    }

    /**
     * Kind 1 items navigate inside this page; every other kind goes through the ordinal switch.
     * Before loading finishes, only a fixed set of ordinals opens, and only after a load failure.
     */
    public final void openItem(SettingItem target) {
        if (target == null) {
            return;
        }
        String key = target.key;
        int kind = target.kind;
        // Section navigation clears focusedKey so the new list starts with its default focus.
        if (kind == 1) {
            section = key;
            focusedKey = "";
            EditText field = searchField;
            field.clearFocus();
            contentLayout.requestFocus();
            // When the field has text, clearing it goes through the attached SearchTextWatcher
            // instead of an explicit render() call here; an empty field is rendered directly.
            if (field.getText().length() != 0) {
                field.setText("");
            } else {
                render();
            }
            return;
        }
        boolean global = globalSettings;
        TvAwareActivity context = activity;
        // While loading is still running (error is null) the tap does nothing; after a failure,
        // global settings or restart items may reach the listed ordinals and everything else shows
        // the error dialog.
        if (!ready) {
            // Destinations that still open when the configuration failed to load.
            boolean configuredDestination = false;
            if (error != null && (global || target.restart)) {
                int destination = ChoiceMapper.ordinal(kind);
                configuredDestination = destination == 2
                        || destination == 10
                        || destination == 28
                        || destination == 33
                        || destination == 4
                        || destination == 5
                        || destination == 14
                        || destination == 15
                        || destination == 24
                        || destination == 25
                        || destination == 17
                        || destination == 18
                        || destination == 19
                        || destination == 20
                        || destination == 21
                        || destination == 22;
            }
            if (!configuredDestination) {
                if (error != null) {
                    new DialogBuilder(context)
                            .setTitle(2131559450)
                            .setMessage(context.getString(
                                    2131559064,
                                    DialogUtils.describeError(context,
                                            error)))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                return;
            }
        }
        // Recorded before leaving so a later render() can put focus back on this item.
        focusedKey = key;
        // Dispatches on the ordinal that ChoiceMapper.Ordinals gives for the item's kind, not on
        // the kind itself; an ordinal with no case does nothing.
        switch (ChoiceMapper.ordinal(kind)) {
            case 1:
                context.startActivity(createIntent(
                                GameSettingsActivity.class, false)
                        .putExtra("settings_page", "cvars")
                        .putExtra("settings_group", key));
                break;
            case 2:
                context.startActivity(createIntent(
                        DriversActivity.class, false));
                break;
            case 3:
                // createIntent() already copied title_id as an int for per-game settings; this
                // putExtra replaces it with the unsigned long value, so titleId -1 arrives as
                // 4294967295.
                context.startActivity(createIntent(
                                ControlsActivity.class, false)
                        .putExtra("title_id",
                                Integer.toUnsignedLong(titleId)));
                break;
            case 4:
                showToggleDialog(target, false);
                break;
            case 5:
                context.startActivity(createIntent(
                        RemoteControllersActivity.class, true));
                break;
            case 6:
                context.startActivity(createIntent(
                        ToolsActivity.class, true).putExtra("page",
                        "profiles"));
                break;
            case 7:
                // In global mode this opens the "install" page; for a game it opens the "content"
                // page with the game's extras.
                context.startActivity(createIntent(
                                ToolsActivity.class, false)
                        .putExtra("page", global ? "install" : "content"));
                break;
            case 8:
                context.startActivity(createIntent(
                        ToolsActivity.class, false).putExtra("page", "saves"));
                break;
            // Global mode opens PatchesActivity without game extras; per-game mode opens the tools
            // "patches" page with them.
            case 9:
                if (global) {
                    context.startActivity(createIntent(
                            PatchesActivity.class, true));
                } else {
                    context.startActivity(createIntent(
                                    ToolsActivity.class, false)
                            .putExtra("page", "patches"));
                }
                break;
            case 10:
                XeniaDocumentsProvider.openFolder(context, "root");
                break;
            case 11:
                XeniaDocumentsProvider.openFolder(context, "plugins");
                break;
            case 12:
                XeniaDocumentsProvider.openFolder(context, "logs");
                break;
            case 13:
                EmulatorUtils.showLanguagePicker(context);
                break;
            case 14:
                showToggleDialog(target, true);
                break;
            case 15:
                PerformanceHud.showSettingsDialog(0L,
                        context, new UiActionRunner(8));
                break;
            case 16:
                requestStorageAccess();
                break;
            case 17:
                context.startActivity(new Intent(context, LauncherActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("metro_page", "about"));
                break;
            case 18:
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://github.com/xenia-project/xenia/wiki/FAQ")));
                break;
            case 19:
                context.startActivity(new Intent(context, CompatibilityActivity.class));
                break;
            case 20:
                context.startActivity(createIntent(
                        ArtworkSettingsActivity.class, true));
                break;
            case 21:
                context.startActivity(createIntent(
                        PipSettingsActivity.class, true));
                break;
            case 22: {
                TvDisplayController displays = context.displayHelper;
                ArrayList<Display> available = displays.targetDisplays();
                ArrayList<String> names = new ArrayList<>();
                Context displayContext = displays.activity;
                // The first three rows are fixed labels, so display i in available appears at row
                // i + 3; DisplayChoiceListener gets the same list to map the choice back.
                names.add(displayContext.getString(2131559998));
                names.add(displayContext.getString(2131560007));
                names.add(displayContext.getString(2131560006));
                for (Display display : available) {
                    names.add(display.getName());
                }
                new DialogBuilder(displayContext)
                        .setTitle(2131560011)
                        .setItems((CharSequence[]) names.toArray(new String[0]),
                                new DialogClickListener4(29, displays, available))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            }
            case 23:
                // Only per-game settings run this; in global mode the case does nothing. The
                // progress dialog is shown before the task is queued on GameSettings.executor,
                // which also receives the dialog.
                if (!global) {
                    int selectedTitleId = titleId;
                    SettingsLoader onApplied = new SettingsLoader(this, 1);
                    UpdateNotifier notifier = new UpdateNotifier(context,
                            new FeatureFlagSupplier(4),
                            onApplied);
                    Dialog progress = new DialogBuilder(notifier.activity)
                            .setTitle(2131559357)
                            .setMessage(2131559321)
                            .setNegativeButton(2131558914, null)
                            .create();
                    progress.show();
                    GameSettings.executor.execute(new DeferredUiTask(
                            notifier, selectedTitleId, progress, 17));
                }
                break;
            case 24: {
                // One DialogManager is reused; canShow() then decides whether a new dialog may
                // open, so repeated taps do not stack dialogs.
                if (updater == null) {
                    updater = new DialogManager(context,
                            new EnabledCheck(16, this));
                }
                DialogManager dialogs = updater;
                if (!dialogs.canShowDialogs()) {
                    break;
                }
                Context dialogContext = dialogs.activity;
                ViewGroup group = SettingsTransfer.createColumn(dialogContext);
                ScrollView scroll = new ScrollView(dialogContext);
                scroll.addView(group);
                // Holds the button that should receive focus when the dialog shows.
                Button[] focusedButton = new Button[1];
                AlertDialog dialog = new DialogBuilder(dialogContext)
                        .setTitle(2131560057)
                        .setView(scroll)
                        .setNegativeButton(2131558914, null)
                        .create();
                dialogs.trackDialog(dialog);
                // labels, keys and actions are parallel arrays of length three; index i of each
                // describes the same button, so all three must change together.
                int[] labels = {2131560021, 2131560020, 2131560025};
                String[] keys = {"updates.check", "updates.channel", "updates.downloaded"};
                Runnable[] actions = {
                        new UpdateAction(dialogs, 0),
                        new UpdateAction(dialogs, 1),
                        new UpdateAction(dialogs, 2)
                };
                // Each button's tag and FocusRegistry key is its keys entry. Both focus listeners
                // write into the one-element focusedButton holder, which the show listener reads
                // to pick the button to focus.
                for (int i = 0; i < 3; i++) {
                    Button button = SettingsTransfer.createButton(dialogContext,
                            dialogContext.getString(labels[i]), false);
                    button.setTag(keys[i]);
                    button.setOnFocusChangeListener(
                            new FocusHandler(3, focusedButton, button));
                    AccessibilityUtil.bindAction(button, keys[i],
                            new DeferredAction(29, focusedButton, button));
                    Runnable action = actions[i];
                    button.setOnClickListener(new RunnableClickListener(4, action));
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; the first button gets 0 spacing
                    // and the others 10.
                    group.addView(button, SettingsTransfer.createLayoutParams(dialogContext,
                            -2, i == 0 ? 0 : 10));
                    // Defaults the focus target to the first button unless a listener already set
                    // one.
                    if (focusedButton[0] == null) {
                        focusedButton[0] = button;
                    }
                }
                dialog.setOnShowListener(
                        new DialogShowListener2(dialogs, focusedButton, dialog, 4));
                dialog.show();
                break;
            }
            case 25:
                AnonymousStatistics.show(context, null);
                break;
            case 26:
                context.startActivity(createIntent(
                        BackupActivity.class, false));
                break;
            case 27:
                PermissionHelper.open(context, true);
                break;
            case 28:
                context.startActivity(new Intent(context,
                        RumbleTestActivity.class));
                break;
            case 29:
                context.startActivity(createIntent(
                        ControllerShortcutsActivity.class, false));
                break;
            case 30:
                context.startActivity(createIntent(
                        QuickFavoritesActivity.class, false));
                break;
            case 31:
                context.startActivity(createIntent(
                                ToolsActivity.class, false)
                        .putExtra("page", "storage"));
                break;
            case 32:
                context.startActivity(createIntent(
                                ToolsActivity.class, false)
                        .putExtra("page", "title_updates"));
                break;
            case 33:
                context.startActivity(new Intent(context,
                        GameSourcesActivity.class));
                break;
            case 34:
                context.startActivity(new Intent(context,
                        HistoryActivity.class));
                break;
            case 35:
                context.startActivity(new Intent(context,
                        OfflineAchievementsActivity.class));
                break;
            case 36:
                context.startActivity(new Intent(context,
                        LegacyMigrationActivity.class));
                break;
            case 37:
                context.startActivity(createIntent(
                        GpuCompatibilityActivity.class, false));
                break;
        }
    }

    /**
     * All-files access goes straight to the system document picker (any MIME type, openable only)
     * with request code 7613; otherwise a dialog explains the need first, and its positive button
     * calls ConfirmDialogClickListener.
     */
    public final void requestStorageAccess() {
        if (Environment.isExternalStorageManager()) {
            activity.startActivityForResult(
                    new Intent(Intent.ACTION_OPEN_DOCUMENT)
                            .setType("*/*")
                            .addCategory(Intent.CATEGORY_OPENABLE),
                    7613);
            return;
        }
        new DialogBuilder(activity)
                .setTitle(2131559767)
                .setMessage(2131559793)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(2131559058,
                        new ConfirmDialogClickListener(this, 3))
                .show();
    }

    /**
     * Called at the end of the constructor; loadRequested makes any later call a no-op, and so
     * does destroyed.
     */
    public final void startLoad() {
        if (loadRequested || destroyed) {
            return;
        }
        loadRequested = true;
        SettingsLoader loader = new SettingsLoader(this, 0);
        GameSettings.executor.execute(loader);
    }

    /** Loads the settings catalog again after the settings changed (a reset, an applied update). */
    public final void reload() {
        loadRequested = false;
        startLoad();
    }

    /**
     * Rebuilds the whole content area for the current section and query. It first saves the view
     * state of the previous key, updates the title, breadcrumb and buttons, then fills content
     * with either search results or the section list, and finally restores view state for the new
     * key.
     */
    public final void render() {
        if (destroyed) {
            return;
        }
        String previousState = stateKey;
        LinearLayout content = contentLayout;
        // The outgoing view's state is saved under the old key before removeAllViews() drops it;
        // it is skipped while loading, because no view state was restored for that key.
        if (previousState != null && (ready || error != null)) {
            navigation.saveState(content, previousState);
        }
        EditText field = searchField;
        // Focus moves to the content area only when the search field is not being typed in, so
        // typing a query does not close the keyboard.
        if (!field.hasFocus()) {
            content.requestFocus();
        }

        SettingItem current = findKnownItem(section);
        SidebarLayout pageScaffold = host;
        pageScaffold.titleView.setText(
                current == null ? 2131559450 : current.titleRes);
        // Without a usable game name the title id is shown as eight uppercase hex digits: 255
        // gives "000000FF" and -1 gives "FFFFFFFF".
        String gameTitle = intent.getStringExtra("game_name");
        if (gameTitle == null || gameTitle.trim().isEmpty()) {
            gameTitle = String.format(Locale.ROOT, "%08X", titleId);
        }
        boolean global = globalSettings;
        TvAwareActivity context = activity;
        String subtitle = global
                ? context.getString(2131559516)
                : context.getString(2131559515, gameTitle);
        String subsection = current == null
                ? "" : pathLabel(context, current);
        // Priority is load error, then the loading text, then the section path; in per-game mode
        // the path is followed by " · " and the game subtitle.
        if (error != null) {
            subtitle = context.getString(2131559064,
                    DialogUtils.describeError(context, error));
        } else if (!ready) {
            subtitle = context.getString(2131558724);
        } else if (!subsection.isEmpty()) {
            subtitle = global
                    ? subsection
                    : subsection + " \u00b7 " + subtitle;
        }
        breadcrumb.setText(subtitle);
        // Hidden only at the global root after loading; per-game pages always show it because it
        // names the game.
        breadcrumb.setVisibility(global && ready && current == null
                ? View.GONE : View.VISIBLE);
        Button searchPreview = pageScaffold.findViewById(R.id.omnibox_search_button);
        searchPreview.setEnabled(ready);
        if (refreshButton != null) {
            refreshButton.setEnabled(ready && !busy);
        }

        // settingsList and scrollView are cleared with the views they referred to; the browse
        // branch sets them again and the search branch leaves them null.
        content.removeAllViews();
        settingsList = null;
        scrollView = null;
        String query = field.getText().toString().trim();
        // Search mode builds three parallel lists that the adapter and click listener index
        // together: focusedKeys holds null for page items or the config entry row, searchResults
        // the item to open, and resultMaps the two display strings.
        if (!query.isEmpty()) {
            List focusedKeys = new ArrayList();
            List searchResults = new ArrayList();
            List resultMaps = new ArrayList();
            String normalizedQuery = query.toLowerCase(Locale.ROOT);
            // Top sections are left out, so only sub sections and leaf items can match a query.
            List searchItems = new ArrayList(subSections);
            searchItems.addAll(allItems);
            for (Object searchItem : searchItems) {
                SettingItem item = (SettingItem) searchItem;
                // Kind 24 is hidden in global mode; aliased keys are skipped so each page appears
                // once under its resolved key, and kind 2 option pages are reached through their
                // matching entries instead.
                if (global && item.kind == 24) {
                    continue;
                }
                if (SettingsCategories.aliases.containsKey(item.key)) {
                    continue;
                }
                if (item.kind == 2) {
                    continue;
                }
                String locator = pathLabel(context, item);
                // Matching is a lowercase substring test on the path label plus the summary text.
                // The kind 14 item also gets " ui_locale", so that query finds it even though the
                // ui_locale entry is skipped below.
                String search = (locator + " "
                        + context.getString(item.summaryRes)
                        + (item.kind == 14 ? " ui_locale" : ""))
                        .toLowerCase(Locale.ROOT);
                if (!search.contains(normalizedQuery)) {
                    continue;
                }
                focusedKeys.add(null);
                searchResults.add(item);
                HashMap<String, Object> match = new HashMap<>();
                match.put("name", context.getString(item.titleRes));
                // Items that need a restart get " · " and the restart note added to their detail
                // text.
                match.put("detail", locator + (item.restart
                        ? " \u00b7 " + context.getString(2131559486)
                        : ""));
                resultMaps.add(match);
            }
            // Loaded config entries are matched after the page items, so page results are always
            // listed before setting rows.
            for (String[] entry : settingEntries) {
                if (entry[0].equals("ui_locale")) {
                    continue;
                }
                // The entry's category picks the item it opens; findItem() falls back to "all"
                // when the category has no item, so every entry has a destination.
                SettingItem sourceItem = findItem(
                        EmulatorUtils2.settingCategory(entry[0], entry[1]));
                String sectionLabel = pathLabel(context, sourceItem);
                // A known display label is added to the searchable text, so an entry can also be
                // found by its translated name.
                int titleRes = settingLabelRes(entry[0]);
                String label = titleRes == 0
                        ? "" : " " + context.getString(titleRes);
                if (EmulatorUtils2.matchesGameSearch(query, entry,
                        sectionLabel + label)) {
                    focusedKeys.add(entry);
                    searchResults.add(sourceItem);
                    HashMap<String, Object> match = new HashMap<>();
                    match.put("name", entry[0]);
                    match.put("detail", sectionLabel + " \u00b7 " + entry[4]);
                    resultMaps.add(match);
                }
            }
            // With no match, the label shows the "no results" text once loaded and the loading
            // text before that.
            if (resultMaps.isEmpty()) {
                content.addView(SettingsTransfer.createLabel(context,
                        context.getString(ready
                                ? 2131559518
                                : 2131558724),
                        16, 0xffb8c0bc, false));
            } else {
                ListView resultsView = new ListView(context);
                SettingsTransfer.configureList(resultsView);
                String[] resultKeys = new String[]{"name", "detail"};
                int[] resultViews = new int[]{
                        android.R.id.text1, android.R.id.text2
                };
                resultsView.setAdapter(new ListItemAdapter(this,
                        activity, (ArrayList) resultMaps, resultKeys, resultViews, 1));
                resultsView.setOnItemClickListener(new ListItemClickListener(this,
                        focusedKeys, searchResults, 1));
                // Each row's key is the item key for page results and the setting name for entry
                // rows, in the same order as the result lists.
                List itemKeys = new ArrayList();
                for (int i = 0; i < focusedKeys.size(); i++) {
                    itemKeys.add(focusedKeys.get(i) == null
                            ? ((SettingItem) searchResults.get(i)).key
                            : ((String[]) focusedKeys.get(i))[0]);
                }
                SettingsTransfer.setItemKeys(resultsView, itemKeys);
                content.addView(resultsView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // Search results also get their own view-state key, so scroll position per query
            // survives the next render.
            saveSearchState();
            return;
        }

        List visible = new ArrayList();
        // In per-game mode the root list starts with the recommended-settings item before the
        // category children.
        if (current == null && !global) {
            visible.add(findItem("general.recommended"));
        }
        String parentKey = current == null ? "" : section;
        // The root lists SettingsCategories.categories; a section lists its resolved alias's
        // children, or nothing when it has none.
        List childKeys = parentKey.isEmpty()
                ? SettingsCategories.categories
                : (List) SettingsCategories.childrenByCategory.getOrDefault(
                        SettingsCategories.resolveAlias(parentKey),
                        Collections.EMPTY_LIST);
        for (Object childKey : childKeys) {
            SettingItem child = findItem((String) childKey);
            // Option pages are only listed when the loaded config has entries for them.
            if (child.kind == 2 && !child.key.equals("all")
                    && error == null) {
                boolean advanced = false;
                // A page is shown once a single loaded entry falls in its category; before loading
                // finishes settingEntries is empty, so such pages stay hidden unless the load
                // failed.
                for (String[] entry : settingEntries) {
                    if (EmulatorUtils2.settingCategory(entry[0], entry[1])
                            .equals(child.key)) {
                        advanced = true;
                        break;
                    }
                }
                if (!advanced) {
                    continue;
                }
            }
            visible.add(child);
        }
        ScrollView scroll = new ScrollView(context);
        scrollView = scroll;
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);
        // The list gets whether this is the root and whether settings are per-game; AliasMerger is
        // its callback back into this navigator.
        settingsList = new OptionGrid(activity, (ArrayList) visible,
                current == null, !global, new AliasMerger(8, this)::accept);
        settingsList.setId(R.id.omnibox_list_box);
        scroll.addView(settingsList, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        content.addView(scroll, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        scroll.addOnLayoutChangeListener(new LayoutChangeListener(this));
        // Work is posted to the list only after loading ends and while the search field is not
        // focused; post() runs it after this pass has added the list to the hierarchy.
        if (ready || error != null) {
            OptionGrid viewToFocus = settingsList;
            if (viewToFocus != null && viewToFocus.getChildCount() != 0
                    && !field.hasFocus()) {
                viewToFocus.post(new DeferredAction(23, this, viewToFocus));
            }
        }
        saveSearchState();
    }

    /**
     * Does nothing while loading. Otherwise it sets stateKey to section + ":" + query, for example
     * "video:vs", or ":" at the root with no query, and restores whatever view state was saved
     * under that key.
     */
    public final void saveSearchState() {
        if (!ready && error == null) {
            return;
        }
        stateKey = section + ":" + searchField.getText().toString();
        navigation.restoreState(contentLayout, stateKey);
    }

    /**
     * Builds the Bundle the constructor reads back. The current view state is saved into
     * navigation first, so the scroll and focus of the visible page are included.
     */
    public final Bundle saveState() {
        String previousState = stateKey;
        if (previousState != null && (ready || error != null)) {
            navigation.saveState(contentLayout, previousState);
        }
        Bundle state = new Bundle();
        state.putBundle(STATE_NAVIGATION, navigation.toBundle());
        state.putString(STATE_SECTION, section);
        state.putString(STATE_SEARCH, searchField.getText().toString());
        // The focus key is updated only when the focused view is a direct child of settingsList,
        // whose tag is then read as the item key string; otherwise the last recorded focusedKey is
        // kept.
        View focused = activity.getCurrentFocus();
        if (settingsList != null && focused != null
                && focused.getParent() == settingsList) {
            focusedKey = (String) focused.getTag();
        }
        state.putString(STATE_FOCUSED_KEY, focusedKey);
        // Keeping the pending trace flag lets onActivityResult() reopen the picker after the
        // permission screen returns, even if the activity was recreated.
        state.putBoolean(STATE_TRACE_PERMISSION, traceRequested);
        return state;
    }

    /**
     * Builds an intent for target; per-game settings pass on all launch extras plus the int
     * title_id unless globalTarget is true, and global settings never add extras.
     */
    public final Intent createIntent(Class target, boolean globalTarget) {
        Intent targetIntent = new Intent(activity, target);
        if (!globalSettings && !globalTarget) {
            Intent input = intent;
            if (input.getExtras() != null) {
                targetIntent.putExtras(input.getExtras());
            }
            // Added after the copied extras, so this value replaces any title_id already present
            // in the launch intent.
            targetIntent.putExtra("title_id", titleId);
        }
        return targetIntent;
    }

    /**
     * Shows a single switch: when gameStartupPreference is true it reads "fast_splash" from
     * "x360_mobile_startup" (default false), otherwise "touch_controls" from "android_settings"
     * (default true). The listener gets the same flag to write the matching preference.
     */
    public final void showToggleDialog(SettingItem item, boolean gameStartupPreference) {
        Context context = activity;
        LinearLayout content = SettingsTransfer.createColumn(context);
        int padding = SettingsTransfer.dpToPx(context, 20f);
        content.setPadding(padding, 0, padding, padding);
        content.addView(SettingsTransfer.createLabel(context,
                context.getString(2131559487),
                14, 0xffb8c0bc, false));
        Switch toggle = new Switch(context);
        toggle.setText(item.titleRes);
        SettingsTransfer.styleSwitch(toggle);
        toggle.setChecked(gameStartupPreference
                ? context.getSharedPreferences("x360_mobile_startup", Context.MODE_PRIVATE)
                .getBoolean("fast_splash", false)
                : context.getSharedPreferences("android_settings", Context.MODE_PRIVATE)
                .getBoolean("touch_controls", true));
        // The initial state is set before the listener is attached, so loading the stored value
        // does not fire a write.
        toggle.setOnCheckedChangeListener(
                new PreferenceToggleListener(this, gameStartupPreference));
        content.addView(toggle, SettingsTransfer.createLayoutParams(context, 56, 0));
        new DialogBuilder(context)
                .setTitle(item.titleRes)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
