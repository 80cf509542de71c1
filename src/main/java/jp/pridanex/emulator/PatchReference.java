/*
 * Validates one patch reference JSON object for a known title and stores it in normalized form:
 * the title id in uppercase, the definition hash in lowercase, and the module hashes uppercased,
 * sorted and comma-joined. Any broken rule throws IllegalArgumentException, and a missing
 * moduleHashes array throws JSONException. toJson and cacheKey both work from these normalized
 * values.
 */
package jp.pridanex.emulator;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PatchReference {
    public final String titleId;
    public final String moduleHashes;
    public final String name;
    public final String definitionSha256;
    public final boolean enabled;

    /**
     * An expectedTitleId of 0 is rejected outright, and the four scalar fields must already have
     * the exact JSON types, so "true" given as a string fails for enabled.
     */
    public PatchReference(int expectedTitleId, JSONObject o) throws JSONException {
        if (expectedTitleId == 0 || !(o.opt("titleId") instanceof String) ||
                !(o.opt("name") instanceof String) || !(o.opt("definitionSha256") instanceof String) ||
                !(o.opt("enabled") instanceof Boolean)) {
            throw new IllegalArgumentException("Invalid patch reference");
        }
        String s_title = o.getString("titleId");
        s_title = s_title.toUpperCase(Locale.ROOT);
        this.titleId = s_title;
        // The comparison runs on the uppercased text: expectedTitleId 0x1A2B accepts "00001a2b"
        // because it becomes "00001A2B". Negative ids format as their unsigned eight-digit form.
        if (!this.titleId.matches("[0-9A-F]{8}") || !titleId.equals(String.format(Locale.ROOT, "%08X", expectedTitleId))) {
            throw new IllegalArgumentException("Patch title mismatch");
        }

        String rawName = o.getString("name");
        this.name = rawName;

        // Length is limited both in chars (512) and in UTF-8 bytes (1024). Any control character
        // anywhere, including newline and NUL, rejects the name, which is stored untrimmed.
        if (name.isEmpty() ||
                name.length() > 512 ||
                name.getBytes(StandardCharsets.UTF_8).length > 1024 ||
                name.matches("(?s).*[\\p{Cntrl}].*")) {
            throw new IllegalArgumentException("Invalid patch name");
        }
        String s_def = o.getString("definitionSha256");
        s_def = s_def.toLowerCase(Locale.ROOT);
        this.definitionSha256 = s_def;

        if (!this.definitionSha256.matches("[a-f0-9]{64}")) {
            throw new IllegalArgumentException("Invalid patch definition hash");
        }
        JSONArray a = o.getJSONArray("moduleHashes");
        if (a.length() == 0 || a.length() > 64) {
            throw new IllegalArgumentException("Invalid patch module hashes");
        }

        // TreeSet sorts the hashes and rejects repeats after uppercasing, so "abcd..." and
        // "ABCD..." count as duplicates, and input order never affects moduleHashes.
        TreeSet<String> s = new TreeSet<>();
        int i = 0;
        while (i < a.length()) {
            if (!(a.get(i) instanceof String)) {
                throw new IllegalArgumentException("Invalid patch module hash");
            }
            String s2 = a.getString(i).toUpperCase(Locale.ROOT);
            if (!s2.matches("[0-9A-F]{16}") || !s.add(s2)) {
                throw new IllegalArgumentException("Invalid patch module hash");
            }
            ++i;
        }
        this.moduleHashes = String.join(",", s);
        boolean enabled = o.getBoolean("enabled");
        this.enabled = enabled;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Splitting on commas restores the list exactly, since each stored hash is 16 hex digits
        // and cannot contain a comma.
        List<String> list = Arrays.asList(this.moduleHashes.split(","));
        return jsonObject.put("titleId", this.titleId).put("moduleHashes", new JSONArray(list)).put("name", this.name).put("definitionSha256", this.definitionSha256).put("enabled", this.enabled);
    }

    public final String cacheKey() {
        // NUL separators cannot occur inside any field, because names reject control characters
        // and the other fields are hex, so distinct references give distinct keys. enabled is left
        // out, so toggling it keeps the same key.
        return titleId + '\0' + moduleHashes + '\0' + name + '\0' + definitionSha256;
    }
}
