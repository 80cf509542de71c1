/*
 * One title of the x360db title index (games.json): its title id (eight upper-case hex digits) and
 * its name. parseIndex reads the index into a map by title id; a title listed under alternative
 * ids is found under each of them.
 */
package jp.pridanex.emulator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class TitleIndexEntry {
    public final String id;
    public final String title;

    public TitleIndexEntry(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Accepts an array of {id | title_id, title | name, alternative_id: [...]} or an object
     * mapping ids to a name or to such an object. Entries without an 8-digit hex id or a name are
     * skipped.
     */
    public static HashMap<String, TitleIndexEntry> parseIndex(String json) throws JSONException {
        HashMap<String, TitleIndexEntry> index = new HashMap<>();
        Object root = new JSONTokener(json).nextValue();
        if (root instanceof JSONArray) {
            JSONArray array = (JSONArray) root;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) add(index, item.optString("id", item.optString("title_id")), item);
            }
        } else if (root instanceof JSONObject) {
            JSONObject object = (JSONObject) root;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof JSONObject) add(index, key, (JSONObject) value);
                else if (value instanceof String) put(index, key, (String) value);
            }
        } else {
            throw new JSONException("Invalid title index");
        }
        return index;
    }

    private static void add(HashMap<String, TitleIndexEntry> index, String id, JSONObject item) {
        String title = item.optString("title", item.optString("name")).trim();
        TitleIndexEntry entry = put(index, id, title);
        JSONArray alternatives = item.optJSONArray("alternative_id");
        if (entry == null || alternatives == null) return;
        for (int i = 0; i < alternatives.length(); i++) {
            String alternative = alternatives.optString(i).toUpperCase(Locale.ROOT);
            if (alternative.matches("[0-9A-F]{8}")) index.putIfAbsent(alternative, entry);
        }
    }

    private static TitleIndexEntry put(HashMap<String, TitleIndexEntry> index, String id, String title) {
        String key = id.trim().toUpperCase(Locale.ROOT);
        if (!key.matches("[0-9A-F]{8}") || title.isEmpty()) return null;
        TitleIndexEntry entry = new TitleIndexEntry(key, ArchiveUtils.sanitizeAndTruncate(200, title));
        index.put(key, entry);
        return entry;
    }
}
