/*
 * Holds one owner object, one payload and one boolean, and runs whichever of three jobs the caller
 * picks: lookup saves a controller shortcut under the storage's shortcuts lock, execute either
 * imports a backup archive (mode 0) or applies previewed game-settings details for a title, and
 * render writes a recommended-settings profile into a settings text. Each entry point casts owner
 * and payload to the types it expects, so an instance only works with the entry point matching how
 * it was built. The boolean requires a slot in lookup, means replacing managed settings and patch
 * options in execute, and adds conflicting values in render.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsTask2 implements ProgressCallback, TemplateRenderer, Job {
    /**
     * Selects the branch in execute: 0 imports an archive and any other value applies previewed
     * details; the three-argument constructor fixes it at 3.
     */
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final boolean checked;

    public SettingsTask2(Object owner, Object payload, boolean checked, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.checked = checked;
    }

    /**
     * Builds a KeymapSaveTask for key and the activity's current slot with an empty binding list
     * and runs it inside storage.withShortcutsLock. When checked, slot 0 is rejected with a
     * UiIoException before the lock is taken; when unchecked, slot 0 is passed through as it is.
     */
    @Override
    public LookupResult lookup() throws UiIoException {
        ControllerShortcutsActivity activity = (ControllerShortcutsActivity) owner;
        boolean checked = this.checked;
        String key = (String) payload;
        SettingsStorage storage = activity.settings;
        int rowSlot = activity.titleId;
        List bindings = Collections.emptyList();
        // getClass() is called only so that a missing storage throws NullPointerException here,
        // before any task is built.
        storage.getClass();
        if (checked) {
            if (rowSlot == 0) {
                throw new UiIoException(R.string.controller_shortcuts_ask_slot_required);
            } else {
                return (LookupResult) storage.withShortcutsLock(new KeymapSaveTask(storage, key, rowSlot, true, bindings));
            }
        } else {
            return (LookupResult) storage.withShortcutsLock(new KeymapSaveTask(storage, key, rowSlot, false, bindings));
        }
    }

    /**
     * Constructor for lookup; because mode becomes 3, execute on such an instance would take the
     * default branch.
     */
    public SettingsTask2(ControllerShortcutsActivity activity, boolean checked, String key) {
        this.mode = 3;
        this.owner = activity;
        this.checked = checked;
        this.payload = key;
    }

    @Override
    public Object call() {
        // Checked exceptions leave this method undeclared.
        try {
            switch (mode) {
                case 0: {
                    LoadResult loaded = (LoadResult) payload;
                    boolean replacePatches = this.checked;
                    BackupActivity owner = (BackupActivity) this.owner;
                    try {
                        // The ResourceLock closes before the finally block closes the archive, and
                        // the archive is closed even when the account check or importProfile
                        // throws.
                        try (ResourceLock root = new ResourceLock(owner.appContext.getFilesDir())) {
                            ArchiveFile parsed = loaded.source;
                            // For archives whose metadata is not tagged profile, the backup
                            // subdirectory named by undoStack must yield an account name, unless
                            // the value tested next excludes it; otherwise the import stops before
                            // importProfile runs.
                            if (!((String) parsed.owner.metadata.owner).equals("profile")) {
                                ArchiveListing content = parsed.owner;
                                MetadataController manifest = content.metadata;
                                String workingDirectory = (String) manifest.support;
                                if (!workingDirectory.equals("0000000000000000")) {
                                    File backupDirectory = owner.getBackupDirectory();
                                    workingDirectory = (String) manifest.support;
                                    if (BackupProfiles.readAccountName(new File(backupDirectory, workingDirectory), workingDirectory) == null) {
                                        throw new UiIoException(2131559939);
                                    }
                                }
                            }

                            SettingsTransfer.importProfile(loaded.source, owner.getBackupDirectory(), loaded.file, replacePatches, owner.disposed, loaded.path);
                        }
                    } finally {
                        loaded.source.close();
                    }
                    return true;
                }
                default: {
                    Object payload = this.payload;
                    BackupActivity owner = (BackupActivity) this.owner;
                    Context appContext = owner.appContext;
                    GameDetails details = (GameDetails) payload;
                    GameDetails details2 = details;
                    int titleId = details.titleId;
                    PortableSettings expected = details.titleInfo;
                    Map<String, String> extras = details.extras;
                    Map<String, String> metadata = details.metadata;
                    // A zero title id fails before any storage is opened.
                    if (titleId == 0) {
                        throw new UiIoException(2131559943);
                    }
                    
                    try (ResourceLock root = new ResourceLock(appContext.getFilesDir()); ContextResource ignored = new ContextResource(appContext)) {
                        SettingsTransfer.prepare(appContext);
                        // The fingerprint and a rebuilt preview are compared with the values
                        // stored in details; any difference in metadata, extras, languages,
                        // ratings, entries or developer aborts with the profile-changed message
                        // instead of writing over newer settings.
                        String currentProfile = SettingsTransfer.profileFingerprint(appContext, titleId);
                        if (!currentProfile.equals(details2.releaseDate)) {
                            throw new UiIoException(R.string.settings_backup_settings_profile_changed);
                        }
                        GameDetails refreshed = SettingsTransfer.buildPreview(appContext, expected);
                        if (!refreshed.metadata.equals(metadata) || !refreshed.extras.equals(extras) || !refreshed.languages.equals(details2.languages) || !refreshed.ratings.equals(details2.ratings) || !refreshed.entries.equals(details2.entries) || !refreshed.developer.equals(details2.developer)) {
                            throw new UiIoException(R.string.settings_backup_settings_profile_changed);
                        }
                        GameSettings gameSettings = new GameSettings(appContext, titleId);
                        String baseGameSettings = SettingsTransfer.readSettingsText(appContext, titleId);
                        // A title with no settings text starts from an empty string, while
                        // baseGameSettings keeps its null and is handed to the snapshot unchanged.
                        String oldGameSettings = baseGameSettings != null ? baseGameSettings : "";
                        // oldKeys collects every key this import rewrites, so their
                        // recommended-settings journal entries can be dropped below.
                        Set<String> oldKeys = new TreeSet<>(metadata.keySet());
                        boolean replacePatches = this.checked;
                        // With replacement, every driver setting whose seventh field is true is
                        // collected and reset through resetNative before imported values are
                        // applied, so managed values absent from the backup do not stay in place.
                        if (replacePatches) {
                            ArrayList<String> oldManagedKeys = new ArrayList<>();
                            for (String[] setting : gameSettings.listSettings(oldGameSettings)) {
                                if (SettingsTransfer.isExportable(setting[0], setting) && setting[6].equals(Boolean.toString(true))) {
                                    oldManagedKeys.add(setting[0]);
                                }
                            }
                            oldKeys.addAll(oldManagedKeys);
                            oldGameSettings = GameSettings.resetNative(oldGameSettings, oldManagedKeys.toArray(new String[0]));
                        }
                        String oldGameSettings2 = oldGameSettings;
                        // Imported metadata is applied one key at a time, each editNative call
                        // taking the text produced by the previous one.
                        for (Map.Entry<String, String> entry : metadata.entrySet()) {
                            oldGameSettings2 = GameSettings.editNative(oldGameSettings2, entry.getKey(), entry.getValue());
                        }
                        // Removing the rewritten keys from the journal's managed object stops the
                        // recommended-settings state from claiming values that now come from the
                        // backup.
                        if (!oldKeys.isEmpty()) {
                            JSONObject journalState = DialogUtils.parseRecommendedSettingsJournal(GameSettings.recommendedStateNative(oldGameSettings2));
                            JSONObject journalManaged = journalState.getJSONObject("managed");
                            Iterator<String> it = oldKeys.iterator();
                            while (it.hasNext()) {
                                journalManaged.remove(it.next());
                            }
                            oldGameSettings2 = GameSettings.editRecommendedStateNative(oldGameSettings2, journalState.toString());
                        }
                        TreeMap<String, String> desiredValues = new TreeMap<>();
                        // With replacement, collectOptions fills desiredValues first, given the
                        // imported flags, the driver-package flag and whether extras carry a
                        // per-title game_ entry, so entries from extras are merged on top of it.
                        if (replacePatches) {
                            Set importedFlags = details2.flags;
                            boolean pathEnabled = expected.driverPackagesComplete;
                            boolean hadPatchOverride = extras.containsKey("game_" + SettingsTransfer.formatTitleId(titleId));
                                    SettingsTransfer.collectOptions(appContext, details2.titleId, desiredValues, importedFlags, pathEnabled, hadPatchOverride);
                        }
                        for (Map.Entry<String, String> entry : extras.entrySet()) {
                            // options_ entries are merged key by key into the existing JSON
                            // object, taken from desiredValues when present and otherwise from the
                            // stored option; for example old {"a":1,"b":2} and imported {"b":3}
                            // give {"a":1,"b":3}, and an empty result is stored as null. Other
                            // entries, and options_ entries with a null value, are copied as they
                            // are.
                            if (entry.getKey().startsWith("options_") && entry.getValue() != null) {
                                String oldValue = desiredValues.containsKey(entry.getKey()) ? desiredValues.get(entry.getKey()) : SettingsTransfer.readOption(appContext, entry.getKey());
                                JSONObject old = new JSONObject(oldValue != null ? oldValue : "{}");
                                JSONObject imported = new JSONObject(entry.getValue());
                                ArrayList<String> importedKeys = SettingsTransfer.jsonKeys(imported);
                                Iterator<String> it = importedKeys.iterator();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    old.put(key, imported.get(key));
                                }
                                desiredValues.put(entry.getKey(), old.length() == 0 ? null : old.toString());
                                continue;
                            }
                            desiredValues.put(entry.getKey(), entry.getValue());
                        }
                        // options records the value currently stored for every key about to
                        // change, which the snapshot carries beside the desired values for
                        // writeWithRollback.
                        TreeMap<String, String> options = new TreeMap<>();
                        Iterator<String> it = desiredValues.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            options.put(key, SettingsTransfer.readOption(appContext, key));
                        }
                        SettingsSnapshot baseSettings = new SettingsSnapshot(baseGameSettings, oldGameSettings2, options, desiredValues, details2.languages, details2.ratings);
                        ArchiveUtils.writeWithRollback(new TitleSettingsStore(titleId, appContext), baseSettings);
                    } catch (JSONException | IllegalArgumentException exc) {
                        throw SettingsTransfer.invalidData(exc);
                    } catch (IOException exc) {
                        throw SettingsTransfer.ioFailure(exc);
                    }
                    return true;
                }
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Rebuilds the recommended profile from the current settings text and journal, applies its
     * pending changes (plus conflicts when checked), updates the journal's managed entries and
     * revision fields, and returns the settings text with the new journal embedded.
     */
    @Override
    public String render(String settings, String[][] recommendations) throws JSONException {
        JSONObject state = DialogUtils.parseRecommendedSettingsJournal(GameSettings.recommendedStateNative(settings));
        boolean includeConflicts = this.checked;
        RecommendedSettings2 baseProfile = (RecommendedSettings2) owner;
        RecommendedSettings2 recommendedProfile = RecommendedSettingsManager.buildRecommendedProfile(baseProfile.source, settings, recommendations, (GameSettings) payload, state);

        // When conflicts are included, the fresh profile's appliedValues must equal those of the
        // profile held in owner; otherwise the settings changed after that profile was built and
        // the whole apply is refused.
        if (!(!includeConflicts || recommendedProfile.appliedValues.equals(baseProfile.appliedValues))) {
            throw new IllegalStateException("Game settings changed; review the current recommendation again");
        }
        // Conflicts are put after pending changes, so a key present in both takes the conflict
        // value.
        TreeMap<String, String> changes = new TreeMap<>(recommendedProfile.pendingChanges);
        if (includeConflicts) {
            changes.putAll(recommendedProfile.conflicts);
        }
        String editedSettings = settings;
        for (Map.Entry<String, String> change : changes.entrySet()) {
            editedSettings = GameSettings.editNative(editedSettings, change.getKey(), change.getValue());
        }
        Map<String, NamedFlag> recommendationsByName = RecommendedSettingsManager.indexSettings(recommendations);
        // The journal is copied through its string form, so state stays unmodified and still
        // supplies the previous appliedRevision below.
        JSONObject updatedState = new JSONObject(state.toString());
        JSONObject managed = updatedState.getJSONObject("managed");
        for (Map.Entry<String, String> change : changes.entrySet()) {
            String key = change.getKey();
            NamedFlag flag = recommendationsByName.get(key);
            // A changed key that the profile no longer recommends loses its managed entry instead
            // of gaining one.
            if (!recommendedProfile.recommendedValues.containsKey(key)) {
                managed.remove(key);
                continue;
            }
            JSONObject entry = managed.optJSONObject(key);
            // If the flag is enabled and the journal already records flag.name as the value, the
            // earlier original is kept, so repeated applies preserve the first original; otherwise
            // original becomes flag.name, or JSON null when the flag is not enabled.
            Object original = flag.enabled && entry != null && flag.name.equals(entry.getString("value"))
                ? entry.get("original")
                : !flag.enabled
                ? JSONObject.NULL
                : flag.name;
                    managed.put(key, new JSONObject().put("original", original).put("value", change.getValue()));
        }
        int previousPreset = state.optInt("appliedRevision");
        // Only a newer revision prunes managed keys outside recommendedValues; for example
        // previous 3 and new 4 prunes, while equal revisions leave older entries alone.
        if (recommendedProfile.profileRevision > previousPreset) {
            for (String key : (TreeSet<String>) DialogUtils.sortedKeys(managed)) {
                if (!recommendedProfile.recommendedValues.containsKey(key)) {
                    managed.remove(key);
                }
            }
        }
        // Revision and name are recorded only when something changed, and a dismissal of this same
        // revision is cleared.
        if (!changes.isEmpty()) {
            updatedState.put("appliedRevision", recommendedProfile.profileRevision).put("name", recommendedProfile.name);
            if (updatedState.optInt("dismissedRevision") == recommendedProfile.profileRevision) {
                updatedState.remove("dismissedRevision");
            }
        }
        // Caps the journal at 512 managed keys and 131072 characters of JSON before it is written.
        if (managed.length() > 512 || updatedState.toString().length() > 131072) {
            throw new IllegalArgumentException("Recommended settings journal is too large");
        }
        return GameSettings.editRecommendedStateNative(editedSettings, updatedState.toString());
    }

    /**
     * Throws thrown as it is; the cast to T is erased, so checked exceptions pass without a throws
     * clause, and the RuntimeException return type lets callers write throw rethrow(e) so Java
     * treats that path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
