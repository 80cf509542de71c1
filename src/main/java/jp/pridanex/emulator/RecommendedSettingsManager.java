/*
 * Backs the launcher's GPU-driver menus, per-title input tracking and recommended-settings
 * profiles through one Object target, whose type decides which methods work: the dialog methods
 * cast it to LauncherActivity, the input methods to a map of ScanState by title, and the profile
 * methods to Context. Input flows through updateFromInput or setItemFlag, which edit a ScanState
 * and then report the differences through notifyChanges. Profiles come from a cached catalog that
 * can be refreshed, are checked setting by setting with isSafeCvar in buildRecommendedProfile, and
 * fall back to the bundled catalog when a loaded entry is rejected. parseDriverReleases turns a
 * release-list JSON array into download entries.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendedSettingsManager {
    /**
     * Upper bound on how many settings one profile may override; buildRecommendedProfile throws
     * for a profile with more.
     */
    private static final int MAX_OVERRIDES = 96;

    /**
     * Each row is a display label and an owner/repository path; two of these paths also appear
     * literally in parseDriverReleases, which gives those repositories their own asset and URL
     * rules, so renaming them changes that handling.
     */
    public static final String[][] driverRepos = {
        {"Maple Turnip", "mapledev/maple-turnip"},
        {"GameHub Adreno 8xx", "birchdev/GameHub-8Elite-Drivers"},
        {"Cedar Turnip", "cedardev/AdrenoToolsDrivers"},
        {"Aspen Freedreno CI", "aspendev/freedreno_turnip-CI"},
        {"Willow Turnip CI", "willowdev/AdrenoToolsDrivers"},
        {"Elm AdrenoTools Drivers", "elmdev/Adreno-Tools-Drivers"},
        {"Oak Turnip", "oakdev/oak-turnip"},
        {"ExynosTools / Xclipse", "pinedev/ExynosTools"},
        {"MdiEx / Xclipse", "firdev/MdiEx"},
        {"Larch RADV / Xclipse", "larchdev/radv-xclipse"},
    };

    // A LauncherActivity, a Context, or a map of per-title ScanState, depending on the constructor used.
    public Object target;

    /**
     * Keeps whatever object is passed; methods cast it later, so a target of the wrong type only
     * fails when a method needing another type is called.
     */
    public RecommendedSettingsManager(Object target) {
        this.target = target;
    }

    /**
     * Sets up the per-title ScanState map that updateFromInput, setItemFlag and markAllDirty read
     * and change.
     */
    public RecommendedSettingsManager() {
        target = new HashMap<Integer, ScanState>();
    }

    // Leaves the target unset.
    public RecommendedSettingsManager(int unused) {}

    /**
     * Returns a new set, so callers can keep it as a before snapshot while the state's own sets
     * change; an item present in both sets appears once.
     */
    public static HashSet<Integer> combinedSet(ScanState state) {
        HashSet<Integer> result = new HashSet<>(state.autoScanExcluded);
        result.addAll(state.disabledFolders);
        return result;
    }

    /**
     * Reports removals first, then additions, each in ascending order because of the TreeSet
     * copies. Example: before {19, 20} and after {20, 21} call the listener with (19, false) and
     * then (21, true); with scanEnabled true the second call is skipped, so only releases are
     * reported.
     */
    public static void notifyChanges(
        int titleId,
        HashSet<Integer> before,
        HashSet<Integer> after,
        boolean scanEnabled,
        ValueListener listener
    ) {
        TreeSet<Integer> removed = new TreeSet<>(before);
        removed.removeAll(after);
        for (int item : removed) listener.onValueChanged(titleId, item, false);
        if (scanEnabled) return;
        TreeSet<Integer> added = new TreeSet<>(after);
        added.removeAll(before);
        for (int item : added) listener.onValueChanged(titleId, item, true);
    }

    /**
     * Shows a two-item choice whose clicks go to a LauncherDialogListener built with the value 2;
     * target must be a LauncherActivity.
     */
    public void showPickerDialog() {
        LauncherActivity activity = (LauncherActivity) target;
        String[] items = {
            activity.getString(R.string.download_recommended_drivers),
            activity.getString(R.string.browse_driver_sources),
        };
        ConfigurableListAdapter adapter = new ConfigurableListAdapter(activity, activity, items);
        new DialogBuilder(activity).setTitle(R.string.install_gpu_driver)
            .setAdapter(adapter, new LauncherDialogListener(activity, 2))
            .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Lists the five driver actions in a fixed order for the listener built with 0, so inserting
     * or reordering labels changes the position each label has when a row is clicked.
     */
    public void showActionsDialog() {
        LauncherActivity activity = (LauncherActivity) target;
        new DialogBuilder(activity).setTitle(R.string.install_driver)
            .setItems(new String[] {
                activity.getString(R.string.install_from_device),
                activity.getString(R.string.driver_source_source_control_list),
                activity.getString(R.string.github),
                activity.getString(R.string.download),
                activity.getString(R.string.delete),
            }, new LauncherDialogListener(activity, 0))
            .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** X in the library (target a LauncherActivity): the view-mode chooser. */
    public void onXButton() {
        GameLibraryView view = ((LauncherActivity) target).libraryView;
        if (view != null) {
            new ButtonClickListener2(view, 3).onClick(view);
        }
    }

    /** Y in the library: pins or unpins the selected game. */
    public void onYButton() {
        GameLibraryView view = ((LauncherActivity) target).libraryView;
        if (view != null && view.section != 0 && view.selectedGame != null) {
            new DialogClickListener4(19, view, view.selectedGame).onClick(null, 0);
        }
    }

    /** A on a game: its file is checked, then it is launched. */
    public void launchGame(GameEntry game) {
        new LauncherItemTask((LauncherActivity) target, game, 1).run();
    }

    /**
     * Hands the game to the launcher's selectGame; target must be a LauncherActivity.
     */
    public void forwardEvent(GameEntry game) {
        ((LauncherActivity) target).selectGame(game);
    }

    /**
     * Scans the entries in order and returns the first whose hex titleId string, parsed as a long
     * and narrowed to int, equals titleId; for example "FFFFFFFF" becomes -1. Returns null when
     * nothing matches; a missing entries array or titleId throws JSONException, and a non-hex
     * string throws NumberFormatException.
     */
    public static JSONObject findProfileByTitle(int titleId, JSONObject catalog) throws JSONException {
        JSONArray entries = catalog.getJSONArray("entries");
        for (int index = 0; index < entries.length(); index++) {
            JSONObject entry = entries.getJSONObject(index);
            if ((int) Long.parseLong(entry.getString("titleId"), 16) == titleId) return entry;
        }
        return null;
    }

    /**
     * Missing bounds read as 0: a missing minimum admits every version, and a maximum of 0 means
     * no upper limit. Example: min 10 with max 0 accepts 12, while min 10 with max 11 rejects it.
     */
    public static boolean matchesAppVersion(JSONObject entry, long appVersionCode) {
        return appVersionCode >= entry.optLong("minAppVersionCode")
            && (entry.optLong("maxAppVersionCode") == 0
            || appVersionCode <= entry.optLong("maxAppVersionCode"));
    }

    /**
     * Accepts a setting for profile use only when its info row has at least eight fields, its name
     * is 1 to 96 letters, digits, underscores, dots or hyphens, and info[3] is not "path". The
     * lowercased name must then avoid the listed substrings, prefixes and exact names, and its
     * category from settingCategory must not start with "diagnostics."; a null info row is
     * rejected.
     */
    public static boolean isSafeCvar(String name, String[] info) {
        if (info == null || info.length < 8 || !name.matches("[A-Za-z0-9_.-]{1,96}")
            || info[3].equals("path")) return false;
        String lowered = name.toLowerCase(java.util.Locale.ROOT);
        // This is a substring match, so any name that merely contains one of these words, such as
        // one with "root" inside it, is rejected too.
        if (lowered.matches(".*(secret|password|token|root|directory|folder|gamertag|username|debugger|gdb|debugserver|trace).*")) {
            return false;
        }
        if (lowered.startsWith("android_") || lowered.startsWith("diag_") || lowered.startsWith("log_")
            || lowered.startsWith("dump_") || lowered.startsWith("vfs_dump_")) return false;
        if (Arrays.asList("gpu", "cpu", "hid", "apu", "ui_locale", "launch_module", "launch_data",
            "launch_xbox_disc", "launch_package", "apply_patches", "apply_title_update",
            "notification_sound_path", "achievement_sound_path").contains(lowered)) return false;
        return !EmulatorUtils2.settingCategory(name, info[1]).startsWith("diagnostics.");
    }

    /**
     * Builds one DriverRelease per accepted asset, so a release with two matching files yields two
     * entries, in the order the JSON lists them. Drafts and releases without an assets array
     * contribute nothing.
     */
    public static SelectionState parseDriverReleases(String json, String repo) throws JSONException {
        JSONArray releases = new JSONArray(json);
        SelectionState page = new SelectionState();
        // Set from the raw array length before any filtering, so drafts and rejected assets still
        // count toward the 25.
        page.cancelled = releases.length() == 25;
        for (int index = 0; index < releases.length(); index++) {
            JSONObject release = releases.getJSONObject(index);
            if (release.optBoolean("draft")) continue;
            JSONArray assets = release.optJSONArray("assets");
            if (assets == null) continue;
            for (int assetIndex = 0; assetIndex < assets.length(); assetIndex++) {
                JSONObject asset = assets.getJSONObject(assetIndex);
                String assetName = asset.optString("name");
                String lowered = assetName.toLowerCase(Locale.ROOT);
                // For one repository only names such as radv-xclipse-1.2.3-rc1-abcdef0.zip pass:
                // an optional -devel or -rcN suffix and a 7 to 40 digit hex tail. Every other
                // repository accepts any .zip or .so asset.
                boolean wanted = "larchdev/radv-xclipse".equalsIgnoreCase(repo)
                    ? lowered.matches("radv-xclipse-[0-9]+\\.[0-9]+\\.[0-9]+(?:-(?:devel|rc[0-9]+))?-[0-9a-f]{7,40}\\.zip")
                    : lowered.endsWith(".zip") || lowered.endsWith(".so");
                if (!wanted) continue;
                String downloadUrl = asset.optString("browser_download_url");
                // Only accept plain release downloads from the repository on github.com.
                boolean trusted = false;
                try {
                    URL url = SettingsTransfer.parseUrl(downloadUrl, false);
                    if (url.getHost().equalsIgnoreCase("github.com") && url.getQuery() == null) {
                        // The URI path is percent-decoded, so encoded dots or slashes are checked
                        // by the segment test below in their decoded form.
                        String path = url.toURI().getPath();
                        if (path.indexOf('\\') < 0) {
                            boolean safe = true;
                            for (String segment : path.split("/")) {
                                if (segment.equals(".") || segment.equals("..")) {
                                    safe = false;
                                    break;
                                }
                            }
                            // Besides its own release-download prefix, one repository also accepts
                            // assets hosted under a second repository's release downloads.
                            trusted = safe && (path.startsWith("/" + repo + "/releases/download/")
                                || (repo.equals("willowdev/AdrenoToolsDrivers")
                                && path.startsWith("/willowdev/freedreno_turnip-CI/releases/download/")));
                        }
                    }
                } catch (Exception e) {
                    // Any parse or URI failure drops just this asset rather than aborting the
                    // whole page.
                    trusted = false;
                }
                if (!trusted) continue;
                SourceRecord driverRelease = new SourceRecord();
                driverRelease.name = assetName;
                driverRelease.label = downloadUrl;
                driverRelease.size = asset.optLong("size");
                driverRelease.hash = asset.optString("digest");
                driverRelease.path = release.optString("name");
                if (driverRelease.path.isEmpty()) {
                    driverRelease.path = release.optString("tag_name");
                }
                driverRelease.version = release.optString("body");
                // Notes are cut to 16000 characters before the publish timestamp and a newline are
                // prepended, so the final text can be slightly longer.
                if (driverRelease.version.length() > 16000) {
                    driverRelease.version = driverRelease.version.substring(0, 16000);
                }
                driverRelease.version = release.optString("published_at") + "\n" + driverRelease.version;
                // The pre-release marker is appended after the tag_name fallback, so it marks
                // whichever title was chosen.
                if (release.optBoolean("prerelease")) {
                    driverRelease.path = driverRelease.path + " (pre-release)";
                }
                page.items.add(driverRelease);
            }
        }
        return page;
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8.
     */
    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // Analog values use separate press and release thresholds.
    public static void updateAnalogState(
        HashSet<Integer> active,
        HashSet<Integer> disabled,
        int code,
        float value
    ) {
        // A NaN or infinite reading keeps the code in the state that disabled records for it,
        // instead of judging from the value.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            if (disabled.contains(code)) active.add(code);
            return;
        }
        // disabled holds the codes held on the previous update. Example: 0.5 keeps a held code
        // pressed (above 0.45) but does not press a released one (below 0.55); 0.4 releases and
        // 0.6 presses in either case.
        boolean pressed = disabled.contains(code) ? value > 0.45f : value >= 0.55f;
        if (pressed) active.add(code);
    }

    /**
     * Replaces a title's set of held inputs with the ones present in this sample and reports the
     * difference. Negative title ids are ignored, and a missing ScanState is created on first use.
     */
    public void updateFromInput(
        int titleId,
        float leftX,
        float leftY,
        int dpadMask,
        ValueListener listener
    ) {
        if (titleId < 0) return;
        ScanState state = ((HashMap<Integer, ScanState>) target).computeIfAbsent(titleId, ignored -> new ScanState());
        HashSet<Integer> before = combinedSet(state);
        HashSet<Integer> active = new HashSet<>();
        HashSet<Integer> disabled = state.disabledFolders;
        // These calls must run before disabled is cleared below, since updateAnalogState reads the
        // previous held set from it to pick its threshold.
        updateAnalogState(active, disabled, 104, leftX);
        updateAnalogState(active, disabled, 105, leftY);
        // Bits 1, 2, 4 and 8 of dpadMask map to codes 19, 20, 21 and 22; higher bits are ignored.
        if ((dpadMask & 1) != 0) active.add(19);
        if ((dpadMask & 2) != 0) active.add(20);
        if ((dpadMask & 4) != 0) active.add(21);
        if ((dpadMask & 8) != 0) active.add(22);
        // scanEnabled is consumed here: the first update after markAllDirty reports only releases,
        // and later ones report presses as well.
        boolean scanEnabled = state.scanEnabled;
        state.scanEnabled = false;
        disabled.clear();
        disabled.addAll(active);
        notifyChanges(titleId, before, combinedSet(state), scanEnabled, listener);
    }

    /**
     * Flags every tracked title so its next updateFromInput skips press reports, and copies each
     * title's autoScanExcluded codes into folders.
     */
    public void markAllDirty() {
        for (ScanState state : ((HashMap<Integer, ScanState>) target).values()) {
            state.scanEnabled = true;
            state.folders.addAll(state.autoScanExcluded);
        }
    }

    /**
     * Changes one item in a title's autoScanExcluded and folders sets and reports the resulting
     * change of their combined set. Negative title ids and items outside Shortcut.validButtons are
     * ignored.
     */
    public void setItemFlag(
        int titleId,
        int item,
        boolean changed,
        int index,
        boolean filtered,
        ValueListener listener
    ) {
        if (titleId < 0 || !BindingEntry.validButtons.contains(item)) return;
        ScanState state = ((HashMap<Integer, ScanState>) target).computeIfAbsent(titleId, ignored -> new ScanState());
        // Captured before any edit, so whether the item joins folders below depends on its state
        // on entry.
        boolean wasExcluded = state.autoScanExcluded.contains(item);
        HashSet<Integer> before = combinedSet(state);
        HashSet<Integer> folders = state.folders;
        HashSet<Integer> excluded = state.autoScanExcluded;
        // filtered clears the item from both sets and reports the change, taking precedence over
        // changed and index.
        if (filtered) {
            excluded.remove(item);
            folders.remove(item);
            notifyChanges(titleId, before, combinedSet(state), false, listener);
            return;
        }
        // With changed set, index 0 and the item in folders, the item is first removed from both
        // sets and reported, and before is re-snapshotted so the re-add below is reported as a
        // fresh addition.
        if (changed && index == 0 && folders.remove(item)) {
            excluded.remove(item);
            notifyChanges(titleId, before, combinedSet(state), false, listener);
            before = combinedSet(state);
        }
        // Example with item 19 absent and changed true: with index 0 it joins autoScanExcluded and
        // is reported as added; with index 1 it also joins folders, but the final call suppresses
        // the addition report.
        if (changed) {
            excluded.add(item);
            if (index != 0 && !wasExcluded) folders.add(item);
        } else {
            excluded.remove(item);
            folders.remove(item);
        }
        // Additions are reported only when changed is false or index is 0; removals are always
        // reported.
        notifyChanges(titleId, before, combinedSet(state), changed && index != 0, listener);
    }

    /**
     * Requires a Context target, and title 0 returns null at once. Returns null when no entry fits
     * the app version, and throws when both the loaded and the bundled entries are rejected.
     */
    public RecommendedSettings2 loadRecommendedProfile(int titleId, boolean forceRefresh) throws
        PackageManager.NameNotFoundException, IOException, JSONException {
        if (titleId == 0) return null;
        Context context = (Context) target;
        JSONObject catalog;
        // Locking on RecommendedSettings.class serializes catalog loading and cache access among
        // callers that lock the same class.
        synchronized (RecommendedSettings.class) {
            File cacheDir = new File(context.getNoBackupFilesDir(), "recommended-settings");
            // The key combines the canonical cache directory with a fixed suffix, so differently
            // spelled paths to the same directory share one entry.
            String cacheKey = cacheDir.getCanonicalPath() + ":60611658";
            if (!forceRefresh && RecommendedSettings.cache.containsKey(cacheKey)) {
                // The cache stores strings and each read parses a new JSONObject, so edits by a
                // caller never reach the cached copy.
                catalog = new JSONObject((String) RecommendedSettings.cache.get(cacheKey));
            } else {
                JSONObject bundled = RecommendedSettings.loadBundledCatalog(context);
                byte[] publicKey = null;
                // The key asset is read with the limit 4096 passed to readBytes; if it can't be
                // opened, null is passed to loadCatalog instead.
                try (InputStream stream = context.getAssets().open("recommended-settings/public-key.der")) {
                    publicKey = RecommendedSettings.readLimited(stream, 4096);
                } catch (IOException e) {
                    Log.w("RecommendedSettings", "Remote catalog public key unavailable; using bundled settings");
                }
                JSONObject loaded = RecommendedSettings.syncCatalogCache(cacheDir, publicKey, bundled, forceRefresh,
                    new NoticeCatalogLoader(11));
                RecommendedSettings.cache.put(cacheKey, loaded.toString());
                // Parsed again from the string so the returned catalog and the cached text stay
                // independent.
                catalog = new JSONObject(loaded.toString());
            }
        }
        JSONObject entry = findProfileByTitle(titleId, catalog);
        GameSettings gameSettings = new GameSettings(context, titleId);
        String identity = GameSettings.readConfig(gameSettings.configPath);
        JSONObject state = DialogUtils.parseRecommendedSettingsJournal(
            GameSettings.recommendedStateNative(identity));
        // With no catalog entry but managed settings recorded in the journal, a placeholder with
        // no settings is built from the journal's name and appliedRevision (default 1), and the
        // title is formatted as eight uppercase hex digits, e.g. 255 becomes "000000FF".
        if (entry == null) {
            if (state.getJSONObject("managed").length() == 0) return null;
            entry = new JSONObject()
                .put("titleId", String.format(java.util.Locale.ROOT, "%08X", titleId))
                .put("name", state.optString("name"))
                .put("profileRevision", state.optInt("appliedRevision", 1))
                .put("level", "recommended")
                .put("reasonKey", "recommended_profile_unavailable")
                .put("settings", new JSONObject());
        }
        long appVersionCode = context.getPackageManager()
            .getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        // An entry outside the app-version range is replaced by the bundled catalog's entry for
        // the title, which must match the range itself.
        if (!matchesAppVersion(entry, appVersionCode)) {
            entry = findProfileByTitle(titleId, RecommendedSettings.loadBundledCatalog(context));
            if (entry == null || !matchesAppVersion(entry, appVersionCode)) return null;
        }
        String[][] availableSettings = gameSettings.listSettings(identity);
        try {
            return buildRecommendedProfile(entry, identity, availableSettings, gameSettings, state);
        } catch (IllegalArgumentException | JSONException tampered) {
            JSONObject bundledEntry = findProfileByTitle(titleId, RecommendedSettings.loadBundledCatalog(context));
            if (bundledEntry == null || !matchesAppVersion(bundledEntry, appVersionCode)
                || bundledEntry.toString().equals(entry.toString())) throw tampered;
            Log.w("RecommendedSettings", "Rejected unsupported recommended profile; using bundled settings");
            return buildRecommendedProfile(bundledEntry, identity, availableSettings, gameSettings, state);
        }
    }

    /**
     * Checks a catalog entry against the title's settings and returns a profile whose settings
     * hold the values the settings layer reports after editing. Throws IllegalArgumentException
     * for a rejected profile or setting, and JSONException for a missing settings object or
     * profileRevision.
     */
    public static RecommendedSettings2 buildRecommendedProfile(
        JSONObject entry,
        String identity,
        String[][] rawAvailableSettings,
        GameSettings gameSettings,
        JSONObject state
    ) throws JSONException {
        // Works on a copy made from the entry's JSON text, so the caller's entry is not modified
        // when values are rewritten below.
        JSONObject recommendation = new JSONObject(entry.toString());
        JSONObject requested = recommendation.getJSONObject("settings");
        // level defaults to "recommended" when absent; more than MAX_OVERRIDES settings, a
        // revision of 0 or less, or any other level rejects the whole profile.
        if (requested.length() > MAX_OVERRIDES || recommendation.getInt("profileRevision") <= 0
            || !Arrays.asList("recommended", "required", "experimental").contains(
                recommendation.optString("level", "recommended"))) {
            throw new IllegalArgumentException("Invalid recommended settings profile");
        }
        HashMap<String, String[]> availableInfo = new HashMap<>();
        // Rows are keyed by their first field, so a later row with the same name replaces an
        // earlier one.
        for (String[] setting : rawAvailableSettings) availableInfo.put(setting[0], setting);
        String modifiedIdentity = identity;
        // Sorted order makes the edits deterministic; each editNative call works on the previous
        // result, so all requested values accumulate in modifiedIdentity.
        for (String name : (TreeSet<String>) DialogUtils.sortedKeys(requested)) {
            // A name missing from the title's settings has null info and is rejected, as is any
            // value that is not a JSON string, such as a number.
            if (!isSafeCvar(name, availableInfo.get(name))
                || !(requested.get(name) instanceof String)) {
                throw new IllegalArgumentException("Unsafe or unavailable recommended cvar: " + name);
            }
            modifiedIdentity = GameSettings.editNative(modifiedIdentity, name, requested.getString(name));
        }
        // Listing again after the edits lets each requested value be replaced with the value
        // reported for it, field 4 of its row.
        HashMap<String, NamedFlag> available = indexSettings(gameSettings.listSettings(modifiedIdentity));
        for (String name : (TreeSet<String>) DialogUtils.sortedKeys(requested)) {
            requested.put(name, available.get(name).name);
        }
        // The profile's index is built from the unedited rows, so it reflects the title's settings
        // as they were before the recommendation.
        return new RecommendedSettings2(recommendation, indexSettings(rawAvailableSettings), state);
    }

    /**
     * Maps each accepted row's name to a NamedFlag of field 4 and whether field 6 is exactly
     * "true"; the eight-field check in isSafeCvar guarantees both fields exist.
     */
    public static HashMap<String, NamedFlag> indexSettings(String[][] availableSettings) {
        HashMap<String, NamedFlag> result = new HashMap<>();
        for (String[] setting : availableSettings) {
            if (isSafeCvar(setting[0], setting)) {
                result.put(setting[0], new NamedFlag(setting[4], setting[6].equals("true")));
            }
        }
        return result;
    }

    /**
     * Requires a Context target; the writes are done by the SettingsTask2 that GameSettings.update
     * receives together with force.
     */
    public void applyProfile(RecommendedSettings2 profile, boolean force) throws IOException {
        GameSettings gameSettings = new GameSettings((Context) target, profile.titleId);
        gameSettings.update(new SettingsTask2(profile, gameSettings, force, 2));
    }

}
