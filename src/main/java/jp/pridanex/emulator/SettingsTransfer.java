/*
 * Shared helpers of the settings-style pages: dp conversion, the plain views every page builds
 * (labels, rows, buttons, columns, layout params, backgrounds, styled inputs and lists), the
 * view-state walk that saves and restores focus, list positions and scroll offsets, and the
 * about-page text blocks. It also holds the portable settings transfer: import and export of
 * title settings, driver options and favourites, and the legacy library import.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Locale;

public final class SettingsTransfer {
    /** View tag ids (res/values/public.xml): a view's saved-state key, the list's position keys, a view's walk key. */
    public static final int TAG_VIEW_STATE_KEY = 2131165266;
    public static final int TAG_LIST_POSITION_KEYS = 2131165268;
    public static final int TAG_FOCUS_KEY = 2131165269;

    public static final int TEXT_PRIMARY = 0xFFF2F5F3;
    public static final int TEXT_SECONDARY = 0xFFB8C0BC;
    public static final int ROW_BACKGROUND = 0xFF245232;
    public static final int ACCENT = 0xFF107C10;
    /** Titles of the temperature source pickers by component (CPU, GPU, RAM, as TEMPERATURE_FILES). */
    public static final int[] STATUS_LABEL_IDS = {R.string.settings_diagnostics_cpu_title,
            R.string.settings_diagnostics_gpu_title, R.string.settings_diagnostics_memory_title};

    private SettingsTransfer() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** A TextView with the text, size in sp, colour and weight given. */
    public static TextView createLabel(Context context, CharSequence text, int sizeSp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setTypeface(Typeface.create(bold ? "sans-serif-medium" : "sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL));
        view.setLineSpacing(0, 1.1f);
        return view;
    }

    /** Full-width params: a height in dp (or WRAP_CONTENT / MATCH_PARENT as is) and a bottom margin in dp. */
    public static LinearLayout.LayoutParams createLayoutParams(Context context, int heightDp, int bottomMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                heightDp < 0 ? heightDp : dpToPx(context, heightDp));
        params.bottomMargin = dpToPx(context, bottomMarginDp);
        return params;
    }

    public static LinearLayout createColumn(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public static LinearLayout createRow(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    /** A full-width button row: start-aligned text (one or more lines) after an optional icon drawable ic_&lt;icon&gt;. */
    public static Button createRow(Context context, CharSequence text, String icon, boolean accent) {
        Button button = createButton(context, text, accent);
        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        button.setMinHeight(dpToPx(context, 48));
        setIcon(button, icon);
        return button;
    }

    /** Puts the drawable ic_&lt;icon&gt; before the text; a name without a drawable leaves the text alone. */
    public static void setIcon(TextView view, String icon) {
        Context context = view.getContext();
        int iconId = icon == null ? 0 : context.getResources().getIdentifier("ic_" + icon, "drawable", context.getPackageName());
        Drawable drawable = iconId == 0 ? null : context.getDrawable(iconId);
        if (drawable != null) {
            int size = dpToPx(context, 24);
            drawable.setBounds(0, 0, size, size);
            view.setCompoundDrawablePadding(dpToPx(context, 12));
        }
        view.setCompoundDrawablesRelative(drawable, null, null, null);
    }

    public static View createListItem(Context context, CharSequence text, boolean accent) {
        return createRow(context, text, null, accent);
    }

    /** A focusable button in the page style; accent gives the green of the primary action. */
    public static Button createButton(Context context, CharSequence text, boolean accent) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(TEXT_PRIMARY);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        button.setPadding(dpToPx(context, 18), dpToPx(context, 10), dpToPx(context, 18), dpToPx(context, 10));
        button.setFocusable(true);
        setRowBackground(button, accent ? ACCENT : ROW_BACKGROUND);
        return button;
    }

    /** A rounded background of the colour given. */
    public static Drawable createBackground(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(context, 4));
        return drawable;
    }

    /** Sets a background of the colour that turns into a lit, outlined one while focused or pressed. */
    public static void setRowBackground(View view, int color) {
        Context context = view.getContext();
        GradientDrawable focused = new GradientDrawable();
        focused.setColor(ACCENT);
        focused.setCornerRadius(dpToPx(context, 4));
        focused.setStroke(dpToPx(context, 2), TEXT_PRIMARY);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused}, focused);
        states.addState(new int[]{android.R.attr.state_pressed}, focused);
        states.addState(new int[]{android.R.attr.state_activated}, focused.getConstantState().newDrawable().mutate());
        states.addState(new int[0], createBackground(context, color));
        view.setBackground(states);
    }

    public static void applyRowBackground(View view) {
        setRowBackground(view, ROW_BACKGROUND);
    }

    /** Tags the view with a key under which its state is saved and restored. */
    public static void setStyleTag(View view, String key) {
        view.setTag(TAG_FOCUS_KEY, key);
    }

    public static void styleEditText(EditText input) {
        Context context = input.getContext();
        input.setTextColor(TEXT_PRIMARY);
        input.setHintTextColor(TEXT_SECONDARY);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        input.setPadding(dpToPx(context, 12), dpToPx(context, 10), dpToPx(context, 12), dpToPx(context, 10));
        input.setMinHeight(dpToPx(context, 48));
        if (input.getInputType() == InputType.TYPE_NULL) {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        setRowBackground(input, 0xFF1A2B20);
    }

    /**
     * Gives the texts of a dialog's view tree that still have a dark colour the page's light text
     * colours, so they read on the dark dialog background; buttons are styled by the caller.
     */
    public static void applyDialogTheme(View view) {
        if (view instanceof TextView && !(view instanceof Button)
                && android.graphics.Color.luminance(((TextView) view).getCurrentTextColor()) < 0.5f) {
            ((TextView) view).setTextColor(TEXT_PRIMARY);
            ((TextView) view).setHintTextColor(TEXT_SECONDARY);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyDialogTheme(group.getChildAt(i));
            }
        }
    }

    /** The frame around a search field and its icon, in the input style. */
    public static void styleSearchBox(ViewGroup box) {
        box.setMinimumHeight(dpToPx(box.getContext(), 48));
        setRowBackground(box, 0xFF1A2B20);
    }

    /** Focuses the field and opens the soft keyboard for it. */
    public static void showKeyboard(EditText input) {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Installs the search-field helper (a ViewTag under search_input_frame) on the field. */
    public static void attachSearchTag(EditText input) {
        ViewTag tag = new ViewTag(input);
        input.setTag(R.id.search_input_frame, tag);
        input.setOnEditorActionListener(tag);
    }

    /**
     * Installs the keyboard action helper on a search field: an ImeActionTag (tag 2131165320) whose
     * onAction the screen fills with the searched names, read when the action key is pressed.
     */
    public static void attachImeAction(EditText input) {
        ImeActionTag tag = new ImeActionTag();
        input.setTag(2131165320, tag);
        ViewTag listener = new ViewTag(input);
        listener.supplier = () -> tag.onAction == null ? null : tag.onAction.get();
        input.setOnEditorActionListener(listener);
    }

    /**
     * Gives a search field the same helper under clear_button_state (a ClearButtonState whose
     * onClear supplies the searched names) and lets the keyboard's clear key empty the field.
     */
    public static void addClearButton(EditText input) {
        ClearButtonState state = new ClearButtonState();
        input.setTag(R.id.clear_button_state, state);
        ViewTag listener = new ViewTag(input);
        listener.supplier = () -> state.onClear == null ? null : state.onClear.get();
        input.setOnEditorActionListener(listener);
        input.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == android.view.KeyEvent.KEYCODE_CLEAR && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                clearText(input);
                return true;
            }
            return false;
        });
    }

    public static void styleSwitch(CompoundButton button) {
        Context context = button.getContext();
        button.setTextColor(TEXT_PRIMARY);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setMinHeight(dpToPx(context, 48));
        button.setPadding(dpToPx(context, 12), 0, dpToPx(context, 12), 0);
        button.setButtonTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{ACCENT, TEXT_SECONDARY}));
        setRowBackground(button, 0);
    }

    /** A transparent layout whose children keep their focus outlines drawn past the padding. */
    public static void applyDefaultStyle(ViewGroup layout) {
        layout.setBackgroundColor(0);
        layout.setClipToPadding(false);
        layout.setClipChildren(false);
        layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /** The page list style: no dividers, transparent, focusable rows, a highlighted selection. */
    public static void configureList(AbsListView list) {
        list.setBackgroundColor(0);
        list.setCacheColorHint(0);
        list.setDrawSelectorOnTop(false);
        list.setSelector(createBackground(list.getContext(), 0x66107C10));
        list.setClipToPadding(false);
        if (list instanceof ListView) {
            ListView listView = (ListView) list;
            listView.setItemsCanFocus(false);
            listView.setDivider(null);
            listView.setDividerHeight(dpToPx(list.getContext(), 4));
        }
    }

    /** Records the key of each list position, so a saved position can be found again by key. */
    public static void setItemKeys(AbsListView list, List<?> keys) {
        list.setTag(TAG_LIST_POSITION_KEYS, keys);
    }

    /** The position of the key in the list's recorded keys, else the fallback kept inside the list. */
    public static int resolvePosition(AbsListView list, String key, int fallback) {
        Object keys = list.getTag(TAG_LIST_POSITION_KEYS);
        if (key != null && keys instanceof List) {
            int index = ((List<?>) keys).indexOf(key);
            if (index >= 0 && index < list.getCount()) {
                return index;
            }
        }
        return Math.min(fallback, list.getCount() - 1);
    }

    /**
     * Visits the view and its descendants with a key each: a view tagged with a walk key uses it,
     * others use the parent's key plus their id or their index. Children of adapter views are
     * recycled rows and are not visited.
     */
    public static void walkViews(View view, String key, ViewStringCallback callback) {
        callback.accept(view, key);
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                Object tag = child.getTag(TAG_FOCUS_KEY);
                String childKey = tag instanceof String ? (String) tag
                        : key + "/" + (child.getId() != View.NO_ID ? "#" + child.getId() : Integer.toString(i));
                walkViews(child, childKey, callback);
            }
        }
    }

    /** Saves the focus, list positions and scroll offsets under the view; empty when there is nothing to keep. */
    public static Bundle saveFocusState(View view) {
        Bundle state = new Bundle();
        Bundle contexts = new Bundle();
        View focused = view.findFocus();
        walkViews(view, "", new ShortcutViewStateListener(contexts, focused, state, new int[1], 0));
        if (!contexts.isEmpty()) {
            state.putBundle("contexts", contexts);
        }
        return state;
    }

    /** Restores a saved state once the view is laid out; a null state only drops a pending restore. */
    public static void bindStateRestore(View view, Bundle state) {
        Object pending = view.getTag(R.id.view_state_restorer);
        if (pending instanceof ViewStateRestorer) {
            ((ViewStateRestorer) pending).unregister();
        }
        if (state == null || state.isEmpty()) {
            return;
        }
        ViewStateRestorer restorer = new ViewStateRestorer(view, state);
        view.setTag(R.id.view_state_restorer, restorer);
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(restorer);
        view.invalidate();
    }

    public static void clearText(EditText input) {
        input.setText("");
        input.requestFocus();
    }

    public static String formatTitleId(int titleId) {
        return String.format(Locale.ROOT, "%08X", titleId);
    }

    public static ColorStateList secondaryTextColors() {
        return ColorStateList.valueOf(TEXT_SECONDARY);
    }

    public static void addBodyText(ViewGroup content, CharSequence text) {
        content.addView(createLabel(content.getContext(), text, 15, TEXT_SECONDARY, false),
                createLayoutParams(content.getContext(), -2, 12));
    }

    public static void addResourceText(ViewGroup content, int textRes) {
        addBodyText(content, content.getContext().getString(textRes));
    }

    public static void addSectionHeader(ViewGroup content, int textRes) {
        content.addView(createLabel(content.getContext(), content.getContext().getString(textRes), 20, TEXT_PRIMARY, true),
                createLayoutParams(content.getContext(), -2, 8));
    }

    public static void addLink(ViewGroup content, int labelRes, String url) {
        addNamedLink(content, content.getContext().getString(labelRes), url);
    }

    /** A row that opens the address in a browser, or says there is none. */
    public static void addNamedLink(ViewGroup content, String name, String url) {
        Context context = content.getContext();
        Button row = createRow(context, name + "\n" + url, "link", false);
        row.setOnClickListener(v -> {
            try {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (android.content.ActivityNotFoundException e) {
                android.widget.Toast.makeText(v.getContext(), url, android.widget.Toast.LENGTH_LONG).show();
            }
        });
        content.addView(row, createLayoutParams(context, -2, 8));
    }

    // ---- Portable settings transfer ----

    /** The key a title is stored under in the favourites document (its id as 8 hex digits). */
    public static String gameKey(int titleId) {
        return formatTitleId(titleId);
    }

    /** The quick-favourites list as stored: the keys of its actions, in order. */
    public static JSONArray toJsonArray(ArrayList favorites) {
        JSONArray array = new JSONArray();
        for (Object item : favorites) {
            array.put(item instanceof OverlayToggle ? ((OverlayToggle) item).key : String.valueOf(item));
        }
        return array;
    }

    /**
     * A token of what the favourites document stores for a slot (title id, 0 for the global
     * list): writes compare it with the token read earlier, to refuse changes made meanwhile.
     */
    public static String profileName(int titleId, JSONObject document) throws JSONException {
        Object stored = titleId == 0 ? document.get("global") : document.getJSONObject("games").opt(gameKey(titleId));
        return AppStorage.sha256Hex(titleId + ":" + stored);
    }

    public static ArrayList<String> jsonKeys(JSONObject object) {
        ArrayList<String> keys = new ArrayList<>();
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }

    /** A section of a transfer file, or null when the file has none. */
    public static JSONObject readSection(String name, JSONObject transfer) throws JSONException {
        Object section = transfer.opt(name);
        if (section == null || section == JSONObject.NULL) {
            return null;
        }
        if (!(section instanceof JSONObject)) {
            throw new JSONException("Invalid section: " + name);
        }
        return (JSONObject) section;
    }

    /** The touch part of a title's settings export (its controls JSON). */
    public static JSONObject touchSettings(String gameSettingsJson) throws JSONException {
        return new JSONObject(gameSettingsJson);
    }

    /** Failure for a transfer file or stored data that does not parse or validate. */
    public static UiIoException invalidData(Exception cause) {
        UiIoException error = new UiIoException(R.string.error_import_settings);
        error.initCause(cause);
        return error;
    }

    /** Failure for a transfer that could not be read or written. */
    public static UiIoException ioFailure(IOException cause) {
        UiIoException error = new UiIoException(R.string.setting_transfer_import_failed);
        error.initCause(cause);
        return error;
    }

    /** Whether a setting row may be exported or imported: a plain identifier key outside the reset-protected ones. */
    public static boolean isExportable(String key, String[] row) {
        return key != null && row != null && row.length >= 8 && key.matches("[A-Za-z_][A-Za-z0-9_]*")
                && !PreferenceStore.DENIED_PREFERENCES.contains(key);
    }

    /** A stored driver choice or option set (keys game_XXXXXXXX and options_XXXXXXXX_id), or null. */
    public static String readOption(Context context, String key) {
        return context.getSharedPreferences("vulkan_drivers", 0).getString(key, null);
    }

    /** The stored driver preference keys, sorted. */
    public static TreeSet<String> driverPackageKeys(Context context, int titleId) {
        return new TreeSet<>(context.getSharedPreferences("vulkan_drivers", 0).getAll().keySet());
    }

    /** The setup step stored by ordinal; out-of-range ordinals give the nearest step. */
    public static SetupStep stepFromOrdinal(int ordinal) {
        SetupStep[] steps = SetupStep.values();
        return steps[Math.max(0, Math.min(ordinal, steps.length - 1))];
    }

    /** An absolute http(s) URL; https only unless plain http is allowed. */
    public static URL parseUrl(String text, boolean allowHttp) throws IOException {
        URL url = new URL(text);
        String protocol = url.getProtocol().toLowerCase(Locale.ROOT);
        if (!protocol.equals("https") && !(allowHttp && protocol.equals("http")) || url.getHost().isEmpty()) {
            throw new IOException("Unsupported URL");
        }
        return url;
    }

    /**
     * An open HTTPS connection for a GitHub request: a release list (api: JSON accepted, a 404 is a
     * NetworkException with notFound) or a release asset download. etag, when given, is sent as
     * If-None-Match. A host that cannot be reached is a NetworkException with offline set.
     */
    public static java.net.HttpURLConnection openConnection(String address, String etag, boolean api) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) parseUrl(address, false).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", "X360-Mobile-Drivers");
        if (api) {
            connection.setRequestProperty("Accept", "application/vnd.github+json");
        }
        if (etag != null) {
            connection.setRequestProperty("If-None-Match", etag);
        }
        try {
            if (api && connection.getResponseCode() == 404) {
                connection.disconnect();
                throw new NetworkException("Not found: " + address, true, false);
            }
            connection.connect();
        } catch (java.net.UnknownHostException | java.net.ConnectException | java.net.NoRouteToHostException e) {
            connection.disconnect();
            throw new NetworkException(e.getMessage(), false, true);
        }
        return connection;
    }

    /** A whole number from 0 to max, else IllegalArgumentException. */
    public static long boundedLong(long max, Object value) {
        if (!(value instanceof Number) || value instanceof Double || value instanceof Float) {
            throw new IllegalArgumentException("Invalid number");
        }
        long number = ((Number) value).longValue();
        if (number < 0 || number > max) {
            throw new IllegalArgumentException("Number out of range");
        }
        return number;
    }

    /** Report counts per compatibility status, in DialogUtils.statusKeys order. */
    public static long[] parseCounts(JSONObject counts) {
        long[] result = new long[DialogUtils.statusKeys.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = boundedLong(Integer.MAX_VALUE, counts.opt(DialogUtils.statusKeys[i]) == null ? 0L : counts.opt(DialogUtils.statusKeys[i]));
        }
        return result;
    }

    /** Validation layers of the config followed by the device's ones not already named. */
    public static JSONArray mergeLayers(JSONArray configLayers, JSONArray deviceLayers) throws JSONException {
        JSONArray merged = new JSONArray();
        TreeSet<String> names = new TreeSet<>();
        for (JSONArray layers : new JSONArray[]{configLayers, deviceLayers}) {
            if (layers == null) {
                continue;
            }
            for (int i = 0; i < layers.length(); i++) {
                Object layer = layers.get(i);
                String name = layer instanceof JSONObject ? ((JSONObject) layer).optString("name") : String.valueOf(layer);
                if (names.add(name)) {
                    merged.put(layer);
                }
            }
        }
        return merged;
    }

    /**
     * A report segment's driver object: what the core reported (mode, nameRaw, info, ids), with
     * the name and id of the custom driver package when one is selected ("" identity: the
     * system driver), its package info, whether it replaces the Vulkan driver, and the layer names.
     */
    public static JSONObject buildDriverObject(JSONObject gpu, String identity, JSONObject packageInfo,
                                               boolean hasDriver, JSONArray layers) throws JSONException {
        JSONObject driver = new JSONObject(gpu.toString());
        if (!driver.has("mode")) {
            driver.put("mode", identity.isEmpty() ? "unknown" : hasDriver ? "custom" : "layers");
        }
        driver.put("name", ArchiveUtils.sanitizeAndTruncate(160, identity.isEmpty()
                ? gpu.optString("nameRaw") : packageInfo.optString("name")));
        driver.put("id", identity);
        if (!identity.isEmpty()) {
            driver.put("package", packageInfo).put("replacesDriver", hasDriver);
        }
        JSONArray names = new JSONArray();
        for (int i = 0; layers != null && i < layers.length(); i++) {
            Object layer = layers.get(i);
            names.put(ArchiveUtils.sanitizeAndTruncate(128, layer instanceof JSONObject
                    ? ((JSONObject) layer).optString("name") : String.valueOf(layer)));
        }
        return driver.put("layers", names);
    }

    /**
     * Reads a plain title-settings file (an export of TaskRunner 0) and previews its import; with
     * a nonzero slot the file must belong to that title.
     */
    public static GameDetails importPlainFile(Context context, java.io.File file, int slot) throws IOException {
        if (file.length() > 524288) {
            throw new UiIoException(R.string.error_import_settings_too_large);
        }
        try {
            PortableSettings document = new PortableSettings(new JSONObject(new String(
                    java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8)));
            if (slot != 0 && document.titleId != slot) {
                throw new UiIoException(R.string.profile_transfer_slot_mismatch);
            }
            try (ResourceLock root = new ResourceLock(context.getFilesDir()); ContextResource ignored = new ContextResource(context)) {
                prepare(context);
                return buildPreview(context, document);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw invalidData(e);
        }
    }

    /**
     * What importing the document would change, against the title's current state: metadata holds
     * the settings the title's catalog accepts (key to value), extras the driver preferences
     * (game_ selection, options_ per package; a null value removes one), flags the imported
     * package ids, entries the names of referenced driver packages not installed here, genre the
     * confirmation text, developer the names of settings left out, releaseDate the fingerprint of
     * the current profile. Nothing in it is unsupported, so languages and ratings stay empty.
     */
    public static GameDetails buildPreview(Context context, PortableSettings document) throws IOException, JSONException {
        int titleId = document.titleId;
        java.util.HashMap<String, String[]> rows = new java.util.HashMap<>();
        for (String[] row : new GameSettings(context, titleId).readEntries()) {
            rows.put(row[0], row);
        }
        java.util.TreeMap<String, String> settings = new java.util.TreeMap<>();
        TreeSet<String> skipped = new TreeSet<>();
        for (java.util.Map.Entry<?, ?> entry : ((java.util.Map<?, ?>) document.settings).entrySet()) {
            String key = (String) entry.getKey();
            StringPair typed = (StringPair) entry.getValue();
            String[] row = rows.get(key);
            if (row != null && isExportable(key, row) && (typed.first.isEmpty() || typed.first.equals(row[3]))) {
                settings.put(key, typed.second);
            } else {
                skipped.add(key);
            }
        }
        String prefix = "options_" + formatTitleId(titleId) + "_";
        java.util.TreeMap<String, String> preferences = new java.util.TreeMap<>();
        TreeSet<String> packages = new TreeSet<>();
        ArrayList<String> missing = new ArrayList<>();
        JSONObject driver = (JSONObject) document.driver;
        if (driver != null) {
            String mode = driver.optString("mode");
            String id = driver.optString("id");
            if (mode.equals("inherit")) {
                preferences.put("game_" + formatTitleId(titleId), null);
            } else if (mode.equals("system")) {
                preferences.put("game_" + formatTitleId(titleId), "");
            } else if (isInstalledDriver(context, id)) {
                preferences.put("game_" + formatTitleId(titleId), id);
            } else {
                missing.add(driver.optString("name", id));
            }
            JSONObject options = driver.optJSONObject("options");
            if (!mode.equals("system") && options != null && isInstalledDriver(context, id)) {
                preferences.put(prefix + id, options.toString());
                packages.add(id);
            }
        }
        JSONArray profiles = (JSONArray) document.driverPackages;
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            JSONObject profile = profiles.getJSONObject(i);
            String id = profile.optString("id");
            if (!isInstalledDriver(context, id)) {
                missing.add(profile.optString("name", id));
                continue;
            }
            JSONObject options = profile.optJSONObject("options");
            preferences.put(prefix + id, options == null ? null : options.toString());
            packages.add(id);
        }
        return new GameDetails(document, settings, missing, context.getString(R.string.backup_import_message),
                String.join(", ", skipped), profileFingerprint(context, titleId), preferences, packages,
                new java.util.TreeMap<>(), new java.util.TreeMap<>());
    }

    private static boolean isInstalledDriver(Context context, String id) {
        return id.matches("[a-f0-9]{64}")
                && new java.io.File(context.getFilesDir(), "vulkan_drivers/packages/" + id).isDirectory();
    }

    /**
     * For a replacing import, the driver preferences to clear before the imported ones are merged
     * in: the title's package options the import covers (all of them when its package list is
     * complete), and the title's driver selection unless the import sets one.
     */
    public static void collectOptions(Context context, int titleId, java.util.Map<String, String> desiredValues,
                                      java.util.Set<?> importedPackages, boolean complete, boolean setsDriver) {
        String prefix = "options_" + formatTitleId(titleId) + "_";
        for (String key : driverPackageKeys(context, titleId)) {
            if (key.startsWith(prefix) && (complete || importedPackages.contains(key.substring(prefix.length())))) {
                desiredValues.put(key, null);
            }
        }
        if (!setsDriver) {
            desiredValues.put("game_" + formatTitleId(titleId), null);
        }
    }

    /** Finishes an interrupted settings write before settings are read (the caller holds the files-dir lock). */
    public static void prepare(Context context) throws IOException {
        PreferenceStore.restore(context);
    }

    /** Checks the title id and makes sure its settings file can be written. */
    public static void prepareTitle(Context context, int titleId) throws IOException {
        if (titleId == 0) {
            throw new UiIoException(2131559943);
        }
        java.io.File dir = new java.io.File(new GameSettings(context, titleId).configPath).getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    /** A title's own settings text, or null when it has none. */
    public static String readSettingsText(Context context, int titleId) throws IOException {
        String path = new GameSettings(context, titleId).configPath;
        return new java.io.File(path).exists() || new java.io.File(path + ".bak").exists() ? GameSettings.readConfig(path) : null;
    }

    /** A digest of a title's current settings text and driver choices, to notice changes made meanwhile. */
    public static String profileFingerprint(Context context, int titleId) throws IOException {
        StringBuilder state = new StringBuilder(String.valueOf(readSettingsText(context, titleId)));
        String prefix = "options_" + formatTitleId(titleId) + "_";
        String game = "game_" + formatTitleId(titleId);
        for (java.util.Map.Entry<String, ?> entry : new java.util.TreeMap<>(
                context.getSharedPreferences("vulkan_drivers", 0).getAll()).entrySet()) {
            if (entry.getKey().startsWith(prefix) || entry.getKey().equals(game)) {
                state.append('\n').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return AppStorage.sha256Hex(state.toString());
    }

    /**
     * Finishes an import into the profiles directory root that was cut short. An import puts the
     * new content in root/.transaction-new, writes the target's path (relative to root) to
     * root/.transaction, moves the old target to root/.transaction-old, renames the new content
     * into place and then deletes the journal and the old copy. Here, with the journal left: new
     * content not yet moved in means the old target comes back; otherwise the old copy goes.
     * Leftovers without a journal are deleted. Callers hold the files-dir ResourceLock.
     */
    public static void recoverTransaction(java.io.File root) throws IOException {
        java.io.File journal = new java.io.File(root, ".transaction");
        java.nio.file.Path staged = new java.io.File(root, ".transaction-new").toPath();
        java.nio.file.Path previous = new java.io.File(root, ".transaction-old").toPath();
        if (journal.isFile()) {
            String relative = new String(java.nio.file.Files.readAllBytes(journal.toPath()),
                    java.nio.charset.StandardCharsets.UTF_8).trim();
            if (!ArchiveUtils.isSafeRelativePath(relative)) {
                throw new UiIoException(R.string.profile_invalid_archive);
            }
            java.nio.file.Path target = new java.io.File(root, relative).toPath();
            if (java.nio.file.Files.exists(staged, java.nio.file.LinkOption.NOFOLLOW_LINKS)
                    && java.nio.file.Files.exists(previous, java.nio.file.LinkOption.NOFOLLOW_LINKS)
                    && !java.nio.file.Files.exists(target, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                java.nio.file.Files.move(previous, target, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            }
            java.nio.file.Files.delete(journal.toPath());
        }
        GameLibrary.deleteRecursively(staged);
        GameLibrary.deleteRecursively(previous);
    }

    /**
     * Installs an opened backup archive's payload at target (inside backupDir), which must still
     * be as it was when previewed (fingerprint digest), in the transaction recoverTransaction
     * finishes: the payload moves to .transaction-new, the journal .transaction names the target,
     * an existing target moves to .transaction-old, the new copy takes its place, then the
     * journal and the old copy are deleted.
     */
    public static void importProfile(ArchiveFile source, java.io.File backupDir, java.io.File targetDir, boolean replace,
            java.util.concurrent.atomic.AtomicBoolean cancelled, String digest) throws IOException {
        source.ensureOpen();
        recoverTransaction(backupDir);
        java.nio.file.Path root = backupDir.toPath().toAbsolutePath().normalize();
        java.nio.file.Path target = targetDir.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(root) || target.equals(root)) {
            throw new CatalogException("unsafe_path");
        }
        ArchiveUtils.checkNoSymlinks(target.getParent());
        if (!fingerprint(targetDir, cancelled).equals(digest)) {
            throw new CatalogException("changed");
        }
        boolean exists = java.nio.file.Files.exists(target, java.nio.file.LinkOption.NOFOLLOW_LINKS);
        if (exists && !replace) {
            throw new CatalogException("conflict");
        }
        if (backupDir.getUsableSpace() < source.owner.size) {
            throw new CatalogException("no_space");
        }
        java.nio.file.Path staged = root.resolve(".transaction-new");
        java.nio.file.Files.move(source.file.toPath().resolve(source.owner.flatPayload ? "payload" : "payload/data"), staged);
        ArchiveUtils.throwIfCancelled(cancelled);
        java.io.File journal = new java.io.File(backupDir, ".transaction");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(journal)) {
            out.write(root.relativize(target).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            out.getFD().sync();
        }
        java.nio.file.Files.createDirectories(target.getParent());
        if (exists) {
            java.nio.file.Files.move(target, root.resolve(".transaction-old"), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        }
        java.nio.file.Files.move(staged, target, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        java.nio.file.Files.delete(journal.toPath());
        GameLibrary.deleteRecursively(root.resolve(".transaction-old"));
    }

    /**
     * A digest of what is at target now (names, file identities, times and sizes of the whole
     * tree, contents not read), or "absent"; an import compares it with the one taken at preview.
     */
    public static String fingerprint(java.io.File target, java.util.concurrent.atomic.AtomicBoolean cancelled) throws IOException {
        ArchiveUtils.throwIfCancelled(cancelled);
        java.nio.file.Path path = target.toPath();
        String digest = java.nio.file.Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)
                ? ContentDeleter.computeTreeFingerprint(path, false).digestHex : "absent";
        ArchiveUtils.throwIfCancelled(cancelled);
        return digest;
    }

    /**
     * A title's settings section for export ("controls": its touch settings), refused while a
     * settings transfer journal is pending, since the controls file may then be half-applied.
     */
    public static JSONObject loadSection(int titleId, Context context, String section) throws IOException, JSONException {
        if (!section.equals("controls")) {
            throw new IllegalArgumentException("Unknown settings section: " + section);
        }
        String journal = new java.io.File(context.getNoBackupFilesDir(), "settings-transfer-journal.json").getPath();
        for (String suffix : new String[]{"", ".bak", ".new"}) {
            if (new java.io.File(journal + suffix).exists()) {
                throw new UiIoException(R.string.error);
            }
        }
        return touchSettings(EmulatorUtils.getGameSettingsJson(context, titleId));
    }

    /** Whether the library predates game sources, so its games' folders still have to be registered. */
    public static boolean needsLegacyImport(LauncherActivity activity) {
        synchronized (CredentialStore.lock) {
            return !new CredentialStore(activity, 0).prefs.getBoolean("sources_v1", false);
        }
    }

    /** The legacy library import: registers the folders of the stored games; returns the enabled folders. */
    public static java.util.HashSet<String> loadLibrary(LauncherActivity activity) {
        return new GameLibrary(activity, 3).syncGameFolders();
    }

    /** The statistics receipt of an announcement event ("shown" or "acknowledged"). */
    public static JSONObject buildReceipt(String announcement, String event, String installationToken) throws JSONException {
        return new JSONObject().put("announcement", announcement).put("event", event)
                .put("installation_token", installationToken);
    }

    /**
     * The game keyboard dialog for a text request of the core or of a settings field: shows the
     * request's title, description and default text in a GameKeyboardView, with words as
     * suggestions, and hands each edit of the text to textSink. Done reports (text, false) to
     * onResult and the close key (text, true); the dialog closes when onResult accepts.
     * onDismiss runs however the dialog goes away.
     */
    public static android.app.AlertDialog showKeyboardDialog(Context context, XboxKeyboardRequest request, List words,
            java.util.function.Consumer textSink, java.util.function.BiPredicate onResult, Runnable onDismiss) {
        android.app.AlertDialog[] shown = new android.app.AlertDialog[1];
        GameKeyboardView[] keyboard = new GameKeyboardView[1];
        java.util.function.Consumer closed = cancelled -> {
            TextInputBuffer buffer = keyboard[0].state;
            if (onResult.test(buffer != null ? buffer.text : "", cancelled)) {
                shown[0].dismiss();
            }
        };
        GameKeyboardView view = new GameKeyboardView(context, (target, text) -> {
            if (onResult.test(text, Boolean.FALSE)) {
                shown[0].dismiss();
            }
        }, new DispatchFunction(8, closed), new DispatchFunction(9, textSink));
        keyboard[0] = view;
        view.textTarget = request;
        view.headerTitle.setText(request.title);
        view.promptView.setText(request.description);
        // 0x80 is the core's password layout (VKBD_LATIN_PASSWORD): the text is shown masked.
        view.state = new TextInputBuffer((request.flags & 0x80) != 0, request.defaultText == null ? "" : request.defaultText,
                request.maxLength);
        view.setCandidates(words);
        view.rebuildKeys();
        view.setVisibility(View.VISIBLE);
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).setView(view).create();
        shown[0] = dialog;
        // Back and the controller's B close through the keyboard, so the core always gets an answer.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new OverlayKeyListener(view));
        dialog.setOnDismissListener(d -> onDismiss.run());
        dialog.show();
        // The keyboard is laid out for a 330 dp high panel and scales from there.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, view.toPx(330));
        view.requestFocus();
        return dialog;
    }
}
