/*
 * One announcement of the launcher's announcement feed: its name (what acknowledgements and
 * receipts refer to), the texts per language (title, body, neutral button label; "en" is the
 * fallback), the neutral button's label key ("check_updates" starts an update check, anything
 * else opens note as a link), its priority, the time window and the app version range it applies
 * to.
 */
package jp.pridanex.emulator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionedEntry {
    public final String name;
    public final Map<String, String[]> properties;
    public final String label;
    public final String note;
    public final int priority;
    public final long startsAt;
    public final long endsAt;
    public final long minVersionCode;
    public final long maxVersionCode;

    public VersionedEntry(String name, Map<String, String[]> properties, String label, String note, int priority,
                          long startsAt, long endsAt, long minVersionCode, long maxVersionCode) {
        this.name = name;
        this.properties = properties;
        this.label = label;
        this.note = note;
        this.priority = priority;
        this.startsAt = startsAt;
        this.endsAt = endsAt;
        this.minVersionCode = minVersionCode;
        this.maxVersionCode = maxVersionCode;
    }

    /**
     * Reads {name, priority, label, note, startsAt, endsAt, minVersionCode, maxVersionCode,
     * texts: {lang: {title, body, neutral}}}; an entry without an "en" text or with a bad name is
     * refused with IllegalArgumentException.
     */
    public static VersionedEntry fromJson(JSONObject json) throws JSONException {
        String name = json.getString("name");
        if (!name.matches("[a-z0-9][a-z0-9._-]{2,95}")) throw new IllegalArgumentException("Invalid announcement name");
        HashMap<String, String[]> texts = new HashMap<>();
        JSONObject languages = json.getJSONObject("texts");
        for (Iterator<String> keys = languages.keys(); keys.hasNext(); ) {
            String language = keys.next();
            JSONObject text = languages.getJSONObject(language);
            texts.put(language.toLowerCase(Locale.ROOT), new String[]{
                    ArchiveUtils.sanitizeAndTruncate(200, text.getString("title")),
                    ArchiveUtils.sanitizeAndTruncate(4000, text.getString("body")),
                    ArchiveUtils.sanitizeAndTruncate(60, text.optString("neutral", ""))});
        }
        if (!texts.containsKey("en")) throw new IllegalArgumentException("Announcement without English text");
        return new VersionedEntry(name, texts, json.optString("label", ""), json.optString("note", ""),
                json.optInt("priority", 0), json.optLong("startsAt", 0L), json.optLong("endsAt", 0L),
                json.optLong("minVersionCode", 0L), json.optLong("maxVersionCode", 0L));
    }

    /** Inside its time window (0 = open) and meant for this build. */
    public final boolean isActiveAt(long now) {
        if (startsAt > 0 && now < startsAt) return false;
        if (endsAt > 0 && now >= endsAt) return false;
        // 60611658 is this build's version code, as the update check uses it.
        if (minVersionCode > 0 && 60611658L < minVersionCode) return false;
        return maxVersionCode <= 0 || 60611658L <= maxVersionCode;
    }
}
