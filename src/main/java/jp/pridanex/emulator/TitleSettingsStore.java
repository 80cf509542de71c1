/*
 * Journal storage for one title's settings, as ArchiveUtils.writeWithRollback uses it when a
 * backup is imported: the header is the title's own config text (GameSettings.configPath), the
 * entries are the driver preferences of vulkan_drivers (options_<title>_..., game_<title>), and the
 * record is the title's rollback journal in the no-backup dir: the config text and the preference
 * values before and after the change, written before anything is touched and cleared by flush.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AtomicFile;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TitleSettingsStore implements JournalStore {
    private static final int CONFIG_LIMIT = 2 * 1024 * 1024;
    private static final int JOURNAL_LIMIT = 32 * 1024 * 1024;

    public final int titleId;
    public final Context context;
    public final AtomicFile config;
    public final AtomicFile journal;

    public TitleSettingsStore(int titleId, Context context) {
        this.titleId = titleId;
        this.context = context.getApplicationContext();
        this.config = new AtomicFile(new File(new GameSettings(context, titleId).configPath));
        this.journal = new AtomicFile(new File(context.getNoBackupFilesDir(),
                "title-settings-journal-" + SettingsTransfer.formatTitleId(titleId) + ".json"));
    }

    /** The title's config text, or null when it has none. */
    @Override
    public String readHeader() throws IOException {
        return SettingsTransfer.readSettingsText(context, titleId);
    }

    /** Replaces the title's config text; null removes the file. */
    @Override
    public void deleteEntry(String text) throws IOException {
        PreferenceStore.writeFile(config, text, CONFIG_LIMIT);
    }

    @Override
    public String readEntry(String key) {
        return SettingsTransfer.readOption(context, key);
    }

    /** Stores every value of the map; a null value removes its key. */
    @Override
    public void writeEntries(Map map) throws UiIoException {
        if (map.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("vulkan_drivers", 0).edit();
        for (Map.Entry<String, String> entry : ((Map<String, String>) map).entrySet()) {
            if (entry.getValue() == null) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        if (!editor.commit()) {
            throw new UiIoException(R.string.driver_selection_save_failed);
        }
    }

    @Override
    public void writeRecord(SettingsSnapshot snapshot) throws IOException {
        try {
            JSONObject record = new JSONObject()
                    .put("titleId", SettingsTransfer.formatTitleId(titleId))
                    .put("before", snapshot.before == null ? JSONObject.NULL : snapshot.before)
                    .put("after", snapshot.after == null ? JSONObject.NULL : snapshot.after)
                    .put("oldPreferences", PreferenceStore.mapToJson(snapshot.oldPreferences))
                    .put("newPreferences", PreferenceStore.mapToJson(snapshot.newPreferences));
            PreferenceStore.writeFile(journal, record.toString(), JOURNAL_LIMIT);
        } catch (JSONException e) {
            throw SettingsTransfer.invalidData(e);
        }
    }

    /** The change is complete: the journal is removed. */
    @Override
    public void flush() throws IOException {
        PreferenceStore.writeFile(journal, null, JOURNAL_LIMIT);
    }
}
