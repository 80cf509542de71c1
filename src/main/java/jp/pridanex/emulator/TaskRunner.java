/*
 * Runs many small background tasks and UI callbacks through one dispatcher object. The constructor
 * stores a kind number, a controller (usually the owning activity or a helper) and a request
 * payload, and each interface method switches on kind to cast those two objects and run one task.
 * execute() handles legacy migration of the content root and touch layouts, and edits to
 * compatibility reports. call() builds per-title settings exports and reads or writes setup
 * progress, and run() downloads, installs, looks up and deletes drivers, returning a Runnable for
 * the activity. The remaining methods handle view-tree visits, config text transforms, progress
 * throttling and queued settings, and checked exceptions from every arm pass unchanged through
 * sneakyThrow.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each interface method expects particular kind values. If the wrong method is called for a kind,
 * the casts in its arms fail with a ClassCastException instead of reaching a useful task.
 */
public final class TaskRunner implements ProgressCallback, JsonValueReader, ThrowingTask, RunnableSupplier, Action, IoTask2, NetplayMessageSink, ViewStringCallback, LoadCallback {
    /**
     * Picks the switch arm in whichever interface method is invoked. Values that match no case
     * fall through to that method's default arm, and nothing checks the range.
     */
    public final int kind;
    /**
     * Its runtime type depends on kind: an activity, a view, a Bundle, a GameSettings, a state
     * restorer or a String array.
     */
    public final Object controller;
    /**
     * For some kinds this is a mutable array, a boolean[], View[] or long[], that the task writes
     * into so the caller can read the result afterwards.
     */
    public final Object request;

    public TaskRunner(int kind, Object controller, Object request) {
        this.kind = kind;
        this.controller = controller;
        this.request = request;
    }

    /**
     * Kind 4 points the config's content_root at the internal content directory. Kind 5 flips a
     * compatibility-report exclusion, kind 6 runs a nested task under a lock file, and the default
     * arm migrates a saved touch-layout snapshot into the app preferences.
     */
    @Override
    public final void execute() throws IOException, NoSuchAlgorithmException, TaskLockException, JSONException {
        // Every arm sits inside one try, so any Throwable, checked or not, is rethrown as-is by
        // sneakyThrow.
        try {
            Object request = this.request;
            Object controller = this.controller;
            switch (this.kind) {
                case 4: {
                    LegacyMigrationActivity legacyMigrationActivity = (LegacyMigrationActivity) controller;
                    legacyMigrationActivity.getClass();
                    // The canonical profiles path is taken from the request before the ResourceLock
                    // is opened. It is compared again inside, so the task aborts if the profiles
                    // directory resolved differently between preparation and execution.
                    final String canonicalPath = ((MigrationResult) request).profilesDir.getCanonicalPath();
                    // The ResourceLock stays open for the whole config rewrite, and
                    // try-with-resources releases it even when a UiIoException is thrown.
                    try (ResourceLock cacheRoot = new ResourceLock(legacyMigrationActivity.getFilesDir())) {
                        // The migration is refused while a pending transaction exists, so it never
                        // writes the config during another operation.
                        if (ArchiveUtils.hasPendingTransaction(legacyMigrationActivity)) {
                            throw new UiIoException(2131558599);
                        }
                        // Canonical paths are compared rather than raw ones, so symlinks or
                        // relative segments don't cause a false mismatch.
                        if (!EmulatorUtils.getProfilesDir(legacyMigrationActivity).getCanonicalPath().equals(canonicalPath)) {
                            throw new UiIoException(2131558926);
                        }
                        final File contentDir = EmulatorUtils.resolveFilesDirFile(legacyMigrationActivity, "content");
                        // The content directory must already exist. Otherwise the config would
                        // point content_root at a missing path.
                        if (!contentDir.isDirectory()) {
                            throw new UiIoException(2131558938);
                        }
                        File configFile = EmulatorUtils.resolveFilesDirFile(legacyMigrationActivity, "xenia-edge.config.toml");
                        EmulatorUtils.resolveFilesDirFile(legacyMigrationActivity, "xenia-edge.config.toml.bak");
                        EmulatorUtils.resolveFilesDirFile(legacyMigrationActivity, "xenia-edge.config.toml.new");
                        // AtomicFile reads whatever committed copy exists, and on finishWrite it
                        // replaces the base file in one step, so readers never see a half-written
                        // config.
                        AtomicFile atomicFile = new AtomicFile(configFile);
                        String configText = "";
                        try {
                            // Reading is capped at 1048576 bytes (1 MiB) and the bytes are decoded
                            // as UTF-8.
                            configText = new String(AppStorage.readStreamLimited(atomicFile.openRead(), 1048576), StandardCharsets.UTF_8);
                        } catch (FileNotFoundException e) {
                            // A FileNotFoundException is tolerated only when the base file is
                            // truly absent, so a missing config starts from empty text. If the
                            // file exists but can't be opened, the error propagates.
                            if (atomicFile.getBaseFile().exists()) {
                                throw e;
                            }
                        }
                        // Only the content_root key is rewritten; all other text in the config is
                        // passed through editNative untouched.
                        String updatedConfig = GameSettings.editNative(configText, "content_root", contentDir.getAbsolutePath());
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = atomicFile.startWrite();
                            fileOutputStream.write(updatedConfig.getBytes(StandardCharsets.UTF_8));
                            atomicFile.finishWrite(fileOutputStream);
                        } catch (IOException e2) {
                            // On any write failure failWrite discards the partial output, leaving
                            // the previous config in place, and the original IOException is
                            // rethrown.
                            atomicFile.failWrite(fileOutputStream);
                            throw e2;
                        }
                    }
                    return;
                }
                case 5: {
                    final CompatibilityPage compatibilityPage = (CompatibilityPage) request;
                    CompatibilityActivity compatibilityActivity = (CompatibilityActivity) controller;
                    compatibilityActivity.getClass();
                    try (CompatibilityReportDatabase compatibilityReportDatabase = new CompatibilityReportDatabase(compatibilityActivity)) {
                        // The stored exclusion is the negation of the page's current flag, so
                        // calling this twice restores the original state. The database is closed
                        // by the try.
                        compatibilityReportDatabase.setExclusion(compatibilityPage.titleId, CompatibilityActivity.pageLabel(compatibilityPage), !compatibilityPage.excluded);
                    }
                    return;
                }
                case 6: {
                    final ThrowingTask throwingTask = (ThrowingTask) request;
                    CompatibilityActivity compatibilityActivity2 = (CompatibilityActivity) controller;
                    compatibilityActivity2.getClass();
                    ResourceLock lockFile;
                    try {
                        lockFile = new ResourceLock(compatibilityActivity2, "compatibility-management.lock", false);
                    } catch (IOException e3) {
                        throw new TaskLockException();
                    }
                    // The lock file is held only while the nested task runs.
                    try (ResourceLock cacheRoot3 = lockFile) {
                        throwingTask.execute();
                    }
                    return;
                }
                default: {
                    // The migration applies only when the snapshot is complete and its fingerprint
                    // equals the one captured when the request was built. Otherwise the user would
                    // get layouts different from the ones they previewed.
                    LegacyMigrationActivity legacyMigrationActivity = (LegacyMigrationActivity) controller;
                    legacyMigrationActivity.getClass();
                    String expected = ((PreviewData) request).fingerprint;
                    W1.j_2.e(expected, "expected");
                    // Both resources are held across the read and the save, and they close in
                    // reverse order.
                    try (ResourceLock cacheRoot = new ResourceLock(legacyMigrationActivity.getFilesDir());
                         ContextResource contextResource = new ContextResource(legacyMigrationActivity)) {
                        // This is the same pending-transaction guard as kind 4, checked again
                        // because this arm opens its own lock.
                        if (ArchiveUtils.hasPendingTransaction(legacyMigrationActivity)) {
                            throw new UiIoException(2131558599);
                        }
                        PreviewData snapshot = DialogUtils.readTouchLayoutSnapshot(legacyMigrationActivity);
                        List layouts = snapshot.layouts;
                        if (!snapshot.available || !W1.j_2.a(snapshot.fingerprint, expected)) {
                            throw new UiIoException(2131558927);
                        }
                        // settings is the object being edited. savedSettings is parsed from the
                        // previously saved text, or is empty when there is none, and is used only
                        // to test which keys the user already has, so legacy values never
                        // overwrite saved ones.
                        ControlsSettings appPreferences = new ControlsSettings(legacyMigrationActivity, true);
                        JSONObject settings = appPreferences.settings;
                        String savedJson = appPreferences.savedJson;
                        JSONObject savedSettings = savedJson != null ? new JSONObject(savedJson) : new JSONObject();
                        // Each layout's data string is turned into bytes and decoded, then stored
                        // under its own slot number. If two layouts share a slot, the later one
                        // wins.
                        for (LayoutKey layoutKey : (List<LayoutKey>) layouts) {
                            int slot = layoutKey.slot;
                            LayoutCodec layoutCodec = LayoutCodec.instance;
                            byte[] bytes = layoutKey.toml.getBytes(c2.a_2.a);
                            W1.j_2.d(bytes, "getBytes(...)");
                            appPreferences.setLayout(slot, layoutCodec.decodeLayout(bytes));
                        }
                        for (Map.Entry entry : (Set<Map.Entry>) ((Map) snapshot.gameSlots).entrySet()) {
                            // Each entry's key is stored as a long and its value as an int, as
                            // setGameSlot takes them.
                            appPreferences.setGameSlot(((Number) entry.getKey()).longValue(), ((Number) entry.getValue()).intValue());
                        }
                        Object legacyOptions = snapshot.settings;
                        if (!savedSettings.has("slot")) {
                            // The secondary layout is only kept when the snapshot actually contains slot 1.
                            int activeSlot = 0;
                            if (W1.j_2.a(((Map) legacyOptions).get("touch_layout_id"), "secondary") && !layouts.isEmpty()) {
                                Iterator it2 = layouts.iterator();
                                while (it2.hasNext()) {
                                    if (((LayoutKey) it2.next()).slot == 1) {
                                        activeSlot = 1;
                                        break;
                                    }
                                }
                            }
                            // Example: touch_layout_id "secondary" with layouts in slots 0 and 1
                            // stores 1. The same option with only slot 0 present, or any other
                            // option value, stores 0.
                            settings.put("slot", v2.c_2.n(activeSlot, 0, 1));
                        }
                        if (!savedSettings.has("opacity")) {
                            String opacityText = (String) ((Map) legacyOptions).get("touch_opacity");
                            if (opacityText != null) {
                                Number number = c2.k_2.L(opacityText);
                                if (number != null) {
                                    int intValue = number.intValue();
                                    // Only 10 through 100 inclusive are kept. For example, "40" is
                                    // stored as 40, "9" and "101" leave opacity unset, and so does
                                    // a null result from the parser.
                                    if (10 > intValue || intValue >= 101) {
                                        number = null;
                                    }
                                    if (number != null) {
                                        settings.put("opacity", v2.c_2.n(number.intValue(), 10, 100));
                                    }
                                }
                            }
                        }
                        if (!savedSettings.has("scale")) {
                            String scaleText = (String) ((Map) legacyOptions).get("touch_scale");
                            if (scaleText != null) {
                                Number number = c2.k_2.L(scaleText);
                                if (number != null) {
                                    int intValue = number.intValue();
                                    // The accepted range here is 60 through 150 inclusive. For
                                    // example, "150" is kept while "59" or "151" leaves scale
                                    // unset.
                                    if (60 > intValue || intValue >= 151) {
                                        number = null;
                                    }
                                    if (number != null) {
                                        settings.put("scale", v2.c_2.n(number.intValue(), 60, 150));
                                    }
                                }
                            }
                        }
                        if (!savedSettings.has("nativeTouch")) {
                            String nativeMode = (String) ((Map) legacyOptions).get("touch_native_mode");
                            if (nativeMode != null) {
                                // Only the exact strings "0" and "1" are accepted, and they are
                                // stored as false and true. Any other text leaves nativeTouch
                                // unset.
                                if (!J1.m_2.j0(new String[]{"0", "1"}).contains(nativeMode)) {
                                    nativeMode = null;
                                }
                                if (nativeMode != null) {
                                    settings.put("nativeTouch", nativeMode.equals("1"));
                                }
                            }
                        }
                        // Preferences are saved once, after all edits. If any earlier step throws,
                        // nothing from this migration is persisted.
                        appPreferences.save();
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kind 0 exports one title's settings to a JSON transfer file and returns that File. Kind 11
     * scans a document tree, kind 12 adds sources and returns how many were added, kind 13 stores
     * a setup step, and the default arm loads the stored step.
     */
    @Override
    public final Object call() {
        try {
            switch (this.kind) {
                case 0: {
                    Context context = ((BackupActivity) this.controller).appContext;
                    GameEntry gameEntry = (GameEntry) this.request;
                    int titleId = gameEntry.titleId;
                    String name = gameEntry.name;
                    // A titleId of 0 is rejected before any lock is taken or file is touched.
                    if (titleId == 0) {
                        throw new UiIoException(2131559943);
                    }
                    try (ResourceLock cacheRoot = new ResourceLock(context.getFilesDir());
                         ContextResource contextResource = new ContextResource(context)) {
                        SettingsTransfer.prepare(context);
                        SettingsTransfer.prepareTitle(context, titleId);
                        GameSettings gameSettings = new GameSettings(context, titleId);
                        JSONObject settings = new JSONObject();
                        for (String[] row : gameSettings.readEntries()) {
                            // A setting is exported only when isExportable accepts it and field 6
                            // of its row is "true". It is written as an object holding field 3 as
                            // type and field 4 as value, keyed by field 0.
                            if (SettingsTransfer.isExportable(row[0], row) && row[6].equals("true")) {
                                settings.put(row[0], new JSONObject().put("type", row[3]).put("value", row[4]));
                            }
                        }
                        if (name == null) {
                            name = "";
                        }
                        // A null title becomes empty, and titles longer than 256 characters are
                        // cut to their first 256.
                        String titleName = name.length() > 256 ? name.substring(0, 256) : name;
                        // The format tag and version 2 identify the file. titleId goes in as
                        // formatted by formatTitleId, not as the raw int.
                        JSONObject exported = new JSONObject().put("format", "x360-mobile-title-settings").put("version", 2).put("titleId", SettingsTransfer.formatTitleId(titleId)).put("titleName", titleName).put("settings", settings);
                        DriverStore driverStore = new DriverStore(context);
                        String driverSetting = driverStore.getGameDriverSetting(titleId);
                        String driverId = driverStore.resolveGameDriver(titleId);
                        // The stored driver mode maps as follows: "global" becomes "inherit",
                        // "system" stays "system", and any other value becomes "custom".
                        JSONObject driver = new JSONObject().put("mode", driverSetting.equals("global") ? "inherit" : driverSetting.equals("system") ? "system" : "custom");
                        // The id, name and options are added only when a driver id is set. Options
                        // are also left out when the driver has none.
                        if (!driverId.isEmpty()) {
                            driver.put("id", driverId).put("name", new GameLibrary(context, 2).readDriverName(driverId));
                            JSONObject options = new DriverOptions(context).loadOptions(titleId, driverId);
                            if (options.length() > 0) {
                                driver.put("options", options);
                            }
                        }
                        exported.put("driver", driver);
                        JSONArray packages = new JSONArray();
                        // Package keys look like "options_<formatted title id>_<package id>". Keys
                        // with that prefix contribute one entry each, whose id is the part after
                        // the prefix, and other keys are skipped.
                        String prefix = "options_" + SettingsTransfer.formatTitleId(titleId) + "_";
                        for (String key : (TreeSet<String>) SettingsTransfer.driverPackageKeys(context, titleId)) {
                            if (key.startsWith(prefix)) {
                                String packageId = key.substring(prefix.length());
                                packages.put(new JSONObject().put("id", packageId).put("name", new GameLibrary(context, 2).readDriverName(packageId)).put("options", new DriverOptions(context).loadOptions(titleId, packageId)));
                            }
                        }
                        exported.put("driverPackages", packages).put("driverPackagesComplete", true);
                        SettingsTransfer.loadSection(titleId, context, "controls");
                        exported.put("touch", SettingsTransfer.touchSettings(EmulatorUtils.getGameSettingsJson(context, titleId)));
                        exported.put("patches", PatchSettingsTransfer.exportSettings(context, titleId));
                        // The JSON is pretty-printed with two-space indentation plus a trailing
                        // newline. It is rejected above 524288 bytes before any transfer file is
                        // created.
                        byte[] bytes = (exported.toString(2) + "\n").getBytes(StandardCharsets.UTF_8);
                        if (bytes.length > 524288) {
                            throw new UiIoException(2131559938);
                        }
                        File transferFile = EmulatorUtils.createTransferFile(context, "x360-settings-" + SettingsTransfer.formatTitleId(titleId), "x360-settings.json");
                        try (FileOutputStream fileOutputStream = new FileOutputStream(transferFile)) {
                            fileOutputStream.write(bytes);
                            // The file is synced to disk before its File is returned, so whatever
                            // consumes it next reads the complete contents.
                            fileOutputStream.getFD().sync();
                        }
                        return transferFile;
                    } catch (JSONException | IllegalArgumentException e) {
                        throw SettingsTransfer.invalidData(e);
                    } catch (IOException e2) {
                        throw SettingsTransfer.ioFailure(e2);
                    }
                }
                case 11: {
                    GameSourcesActivity gameSourcesActivity = (GameSourcesActivity) this.controller;
                    // The activity's cancelled flag is passed to the scan, so setting it from
                    // elsewhere can stop the walk.
                    AtomicBoolean cancelled = gameSourcesActivity.cancelRequested;
                    DirectoryScanListener directoryScanListener = new DirectoryScanListener(gameSourcesActivity);
                    return GameLibrary.scanGameUris(gameSourcesActivity, (Uri) this.request, cancelled, directoryScanListener);
                }
                case 12: {
                    List games = (List) this.request;
                    InitialSetupActivity initialSetupActivity = (InitialSetupActivity) this.controller;
                    try (ResourceLock cacheRoot3 = new ResourceLock(initialSetupActivity.appContext.getFilesDir())) {
                        GameLibrary activityHelper = new GameLibrary(initialSetupActivity.appContext, 3);
                        // entries is held by reference, so its size after addSources includes the
                        // new sources. For example, 3 before and 5 after returns 2.
                        ArrayList entries = (ArrayList) activityHelper.items;
                        int size = entries.size();
                        activityHelper.addGames(games, false);
                        // The pending tree is cleared only after the sources are added, so a
                        // failure above leaves it set for a retry.
                        initialSetupActivity.storageHelper.setPendingTree("");
                        return entries.size() - size;
                    }
                }
                case 13: {
                    SharedPreferences.Editor edit = ((InitialSetupActivity) this.controller).storageHelper.prefs.edit();
                    SetupStep setupStep = (SetupStep) this.request;
                    // The step is stored by its ordinal under edge_step_v1, and the same step
                    // object is returned to the caller.
                    CredentialStore.commitOrThrow(edit.putInt("edge_step_v1", setupStep.ordinal()));
                    return setupStep;
                }
                default: {
                    InitialSetupActivity initialSetupActivity3 = (InitialSetupActivity) this.controller;
                    CredentialStore apiKeyStore = initialSetupActivity3.storageHelper;
                    // A fresh start requested with "rerun" resets the stored setup progress.
                    if (this.request == null && initialSetupActivity3.getIntent().getBooleanExtra("rerun", false)) {
                        // The pending tree key is also removed, so the rerun doesn't resume a
                        // half-chosen folder.
                        CredentialStore.commitOrThrow(apiKeyStore.prefs.edit().putInt("edge_step_v1", 0).remove("edge_pending_tree_v1"));
                    } else {
                        apiKeyStore.getClass();
                    }
                    Object storedStep = initialSetupActivity3.storageHelper.prefs.getAll().get("edge_step_v1");
                    // A missing or non-Integer value counts as ordinal 0, the first step.
                    return SettingsTransfer.stepFromOrdinal(storedStep instanceof Integer ? ((Integer) storedStep).intValue() : 0);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kind 7 downloads and installs a release asset, kind 8 looks up a driver, kind 9 installs
     * from a content Uri, and the default arm deletes a driver. Each returns a Runnable for the
     * activity to run with the result.
     */
    @Override
    public final Runnable run() {
        try {
            Object request = this.request;
            Object controller = this.controller;
            switch (this.kind) {
                case 7: {
                    DriversActivity driversActivity = (DriversActivity) controller;
                    RecommendedSettingsManager recommendedSettingsManager = driversActivity.folderList;
                    DriverStore driverStore = driversActivity.driverMenu;
                    recommendedSettingsManager.getClass();
                    SourceRecord releaseAsset = (SourceRecord) request;
                    // The declared size is checked against 134217728 bytes (128 MiB) before
                    // anything is downloaded. copyLimited then enforces the same cap on the bytes
                    // actually received.
                    if (releaseAsset.size > 134217728L) {
                        throw new UiIoException(2131558562);
                    }
                    Context context = (DriversActivity) recommendedSettingsManager.target;
                    // The download goes to a temp file in the cache directory. The finally block
                    // deletes it on success and on every failure path.
                    File downloadFile = File.createTempFile("driver-download-", ".zip", context.getCacheDir());
                    DriverEntry installResult;
                    try {
                        HttpURLConnection connection;
                        try {
                            connection = SettingsTransfer.openConnection(releaseAsset.label, null, false);
                        } catch (NetworkException e) {
                            // An offline network error selects a different message than any other
                            // connection failure.
                            throw new UiIoException(e.offline ? 2131558563 : 2131558608);
                        }
                        try {
                            int responseCode = connection.getResponseCode();
                            // Only HTTP 200 is accepted, so redirects and partial responses also
                            // fail here.
                            if (responseCode != 200) {
                                throw new IOException(context.getString(2131558557, Integer.valueOf(responseCode)));
                            }
                            try (InputStream inputStream = connection.getInputStream()) {
                                try (OutputStream fileOutputStream = new FileOutputStream(downloadFile)) {
                                    DriverStore.copyLimited(inputStream, fileOutputStream, 134217728L);
                                }
                            }
                        } finally {
                            // The connection is released even when the status check or the copy
                            // throws.
                            connection.disconnect();
                        }
                        // A declared size of 0 or less skips the length check. Otherwise a length
                        // mismatch rejects the file before hashing.
                        if (releaseAsset.size > 0L && downloadFile.length() != releaseAsset.size) {
                            throw new UiIoException(2131558559);
                        }
                        // The hash is verified only for checksums with the "sha256:" prefix; any
                        // other checksum format is not checked.
                        if (releaseAsset.hash.startsWith("sha256:")) {
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            try (InputStream stream = new FileInputStream(downloadFile)) {
                                byte[] buffer = new byte[65536];
                                while (true) {
                                    int read = stream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    digest.update(buffer, 0, read);
                                }
                            }
                            StringBuilder builder = new StringBuilder("sha256:");
                            for (byte value : digest.digest()) {
                                // Masking with 0xff prevents sign extension, so a byte of -1
                                // prints as "ff". Each byte gives exactly two lowercase hex
                                // digits.
                                builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
                            }
                            // The comparison ignores case, so a checksum written in uppercase hex
                            // still matches.
                            if (!builder.toString().equalsIgnoreCase(releaseAsset.hash)) {
                                throw new IOException(context.getString(2131558559));
                            }
                        }
                        try (InputStream stream = new FileInputStream(downloadFile)) {
                            // The installer reads the verified temp file, not the network stream,
                            // so only checked bytes are installed.
                            installResult = driverStore.installDriver(stream, releaseAsset.name);
                        }
                    } finally {
                        downloadFile.delete();
                    }
                    return new DriverActionRunnable(driversActivity, installResult, 1);
                }
                case 8: {
                    DriversActivity driversActivity2 = (DriversActivity) controller;
                    DriverStore driverStore2 = driversActivity2.driverMenu;
                    Context context;
                    GameLibrary activityHelper = new GameLibrary(context = (Context) driverStore2.first, 2);
                    String driverId = (String) request;
                    // A driver id must be exactly 64 lowercase hex characters. Anything else,
                    // including null, is rejected before the lock is taken.
                    if (driverId == null || !driverId.matches("[a-f0-9]{64}")) {
                        throw GameLibrary.invalidPathError();
                    }
                    DriverItem driverItem;
                    // The busy check and the lookup share one DriverLock, so no install or delete
                    // can start between them.
                    try (DriverLock driverLock = new DriverLock(context)) {
                        if (activityHelper.isRemovalPending()) {
                            throw new UiIoException(2131559788);
                        }
                        driverItem = activityHelper.describeDriver(driverId);
                    }
                    return new DriverUiRunnable(19, driversActivity2, driverItem);
                }
                case 9: {
                    DriversActivity driversActivity3 = (DriversActivity) controller;
                    try (InputStream openInputStream = driversActivity3.getContentResolver().openInputStream((Uri) request)) {
                        if (openInputStream == null) {
                            throw new IOException(driversActivity3.getString(2131560061));
                        }
                        // Installation reads straight from the content stream under a fixed
                        // display name; a null stream from the resolver is reported as an
                        // IOException.
                        DriverEntry installResult = driversActivity3.driverMenu.installDriver(openInputStream, driversActivity3.getString(2131560060));
                        return new DriverActionRunnable(driversActivity3, installResult, 0);
                    }
                }
                default: {
                    DriversActivity driversActivity4 = (DriversActivity) controller;
                    DriverStore driverStore3 = driversActivity4.driverMenu;
                    Context context;
                    GameLibrary activityHelper2 = new GameLibrary(context = (Context) driverStore3.first, 2);
                    DriverItem driverItem = (DriverItem) request;
                    String driverId = driverItem.label;
                    if (driverId == null || !driverId.matches("[a-f0-9]{64}")) {
                        throw GameLibrary.invalidPathError();
                    }
                    long size;
                    // The ResourceLock and the DriverLock are both held for the whole delete, so the
                    // lookup, tombstone and commit happen as one locked sequence.
                    try (ResourceLock cacheRoot = new ResourceLock(context.getFilesDir());
                         DriverLock driverLock2 = new DriverLock(context)) {
                        if (activityHelper2.isRemovalPending()) {
                            throw new UiIoException(2131559788);
                        }
                        DriverItem storedItem = activityHelper2.describeDriver(driverId);
                        // The stored hash must still equal the hash of the item the user picked.
                        // This stops the delete if the driver under that id was replaced in the
                        // meantime.
                        if (!storedItem.url.equals(driverItem.url)) {
                            throw new UiIoException(2131559782);
                        }
                        try {
                            // The tombstone name ".delete-<id>-<random UUID>" is unique for each
                            // attempt, so repeated deletes of the same id don't collide.
                            JSONObject removal = new JSONObject().put("version", 1).put("id", driverId).put("tombstone", ".delete-" + driverId + "-" + UUID.randomUUID());
                            JSONObject references = new JSONObject();
                            for (Map.Entry entry : activityHelper2.collectDriverPrefs(driverId).entrySet()) {
                                references.put((String) entry.getKey(), entry.getValue());
                            }
                            removal.put("references", references);
                            // The tombstone record, with its references, is written before
                            // commitDelete runs.
                            activityHelper2.writeRemovalFile(removal);
                            activityHelper2.commitRemoval();
                            // The size is read from the stored item, not the request, and handed
                            // to the UI task.
                            size = storedItem.timeMillis;
                        } catch (JSONException e2) {
                            throw GameLibrary.invalidPathError();
                        }
                    }
                    return new UiTask(driversActivity4, size, 1);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void apply(SettingsStorage settingsStorage) throws IOException {
        int titleId = ((QuickFavoritesActivity) this.controller).titleId;
        if (titleId == 0) {
            return;
        }
        settingsStorage.update(new SettingsTask(titleId, (String) this.request));
    }

    @Override
    public final void accept(View view, String key) {
        switch (this.kind) {
            case 17: {
                // Kind 17 keeps the tagged view only if it sits under the controller view, and a
                // later match overwrites an earlier one.
                Object tag = view.getTag(2131165267);
                if (tag instanceof View) {
                    View taggedView = (View) tag;
                    if (GameLibraryView.containsView((View) this.controller, taggedView)) {
                        ((View[]) this.request)[0] = taggedView;
                    }
                }
                return;
            }
            case 18: {
                String saved = ((Bundle) this.controller).getString(key);
                // Kind 18 raises the flag when the saved string for this key differs from the
                // view's tag. A missing saved string never raises it.
                if (saved != null && !saved.equals(view.getTag(2131165266))) {
                    ((boolean[]) this.request)[0] = true;
                }
                return;
            }
            default: {
                Bundle bundle = ((ViewStateRestorer) this.controller).state.getBundle(key);
                if (bundle != null) {
                    // The flag is raised when saved list state exists but the list currently has
                    // no items, so the saved position can't yet be applied.
                    if ((view instanceof AbsListView) && bundle.containsKey("list") && ((AbsListView) view).getCount() == 0) {
                        ((boolean[]) this.request)[0] = true;
                    }
                    if (view instanceof ScrollView && bundle.getInt("y") > 0) {
                        ScrollView scrollView = (ScrollView) view;
                        // The flag is also raised when a saved scroll y above 0 exists but the
                        // ScrollView has no child or its child is no taller than the view.
                        if (scrollView.getChildCount() == 0 || scrollView.getChildAt(0).getHeight() <= scrollView.getHeight()) {
                            ((boolean[]) this.request)[0] = true;
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public final String transform(String text) throws JSONException {
        int i = 0;
        switch (this.kind) {
            case 1: {
                String[][] settings = ((GameSettings) this.controller).listSettings(text);
                return ((TemplateRenderer) this.request).render(text, settings);
            }
            case 2:
                return GameSettings.editNative(text, (String) this.controller, (String) this.request);
            default:
                while (true) {
                    String[] keys = (String[]) this.controller;
                    if (i < keys.length) {
                        text = GameSettings.editNative(text, keys[i], ((String[]) this.request)[i]);
                        i++;
                    } else {
                        return text;
                    }
                }
        }
    }

    @Override
    public final void deliver(long bytesCopied, String name) {
        LauncherActivity launcherActivity = (LauncherActivity) this.controller;
        long uptimeMillis = SystemClock.uptimeMillis();
        long[] lastPost = (long[]) this.request;
        // Throttle UI updates to at most one every 200 ms.
        if (uptimeMillis - lastPost[0] < 200L) {
            return;
        }
        // The shared long[] keeps the last posted time across calls. For example, with a last post
        // at 1000 ms, a call at 1150 is dropped and one at 1200 is posted and becomes the new
        // mark.
        lastPost[0] = uptimeMillis;
        launcherActivity.runOnUiThread(new TaskRunnable3(launcherActivity, bytesCopied, name, 1));
    }

    // Rethrows checked exceptions from methods that do not declare them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so it does nothing at runtime and the original
        // Throwable is thrown. Callers write "throw sneakyThrow(t)" only to satisfy the compiler.
        throw (T) thrown;
    }
}
