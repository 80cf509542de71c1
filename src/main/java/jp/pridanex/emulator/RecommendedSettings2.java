/*
 * Compares one recommendation profile for a title with the current cvars and with stored state
 * from earlier applications, then freezes the outcome into read-only maps. Each recommended cvar
 * comes out unchanged, as a pending change, or as a conflict when the user has set it to something
 * else. When the profile's revision is newer than the applied one, managed settings it no longer
 * lists are queued to return to their saved original. Keys are visited in sorted order and kept in
 * TreeMaps. The flags at the end summarise whether the profile counts as applied or dismissed.
 */
package jp.pridanex.emulator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendedSettings2 {
    public final int titleId;
    public final int profileRevision;
    public final String name;
    public final String level;
    public final String reason;
    public final String reasonKey;
    public final Map pendingChanges;
    public final Map conflicts;
    public final Map appliedValues;
    public final Map recommendedValues;
    public final boolean hasManagedChanges;
    public final boolean hasManagedSettings;
    public final boolean dismissed;
    public final boolean applied;
    public final JSONObject source;
    public RecommendedSettings2(JSONObject json, HashMap cvarsByName, JSONObject state) throws JSONException {
        // The hex text is parsed as a long and then narrowed to int, so the full 32-bit range
        // fits: "1A" gives 26 and "FFFFFFFF" gives -1.
        this.titleId = (int) Long.parseLong(json.getString("titleId"), 16);
        this.profileRevision = json.getInt("profileRevision");
        this.name = json.optString("name");
        this.level = json.optString("level", "recommended");
        this.reason = json.optString("reason");
        this.reasonKey = json.optString("reasonKey");
        Map pendingChanges = new TreeMap();
        Map conflicts = new TreeMap();
        Map appliedValues = new TreeMap();
        Map recommendedValues = new TreeMap();
        JSONObject settings = json.getJSONObject("settings");
        JSONObject managed = state.getJSONObject("managed");
        boolean hasManagedChanges = false;
        // hasManagedChanges becomes true when any managed key's cvar is missing, disabled, or has
        // a name differing from the value stored in its managed entry.
        Iterator<String> keys = DialogUtils.sortedKeys(managed).iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            NamedFlag currentFlag = (NamedFlag) cvarsByName.get(key);
            if (currentFlag != null && currentFlag.enabled && currentFlag.name.equals(managed.getJSONObject(key).getString("value"))) {
                continue;
            }
            hasManagedChanges = true;
        }

        Iterator<String> keys2 = DialogUtils.sortedKeys(settings).iterator();
        while (keys2.hasNext()) {
            String key = keys2.next();
            NamedFlag currentFlag = (NamedFlag) cvarsByName.get(key);
            // Every recommended cvar must be known; one unknown key aborts the whole constructor
            // with IllegalArgumentException.
            if (currentFlag == null) {
                throw new IllegalArgumentException(StringUtils.concat("Unavailable recommended cvar: ", key));
            }
            String recommendedValue = settings.getString(key);
            recommendedValues.put(key, recommendedValue);
            // appliedValues records currentFlag.name for every recommended key, whether or not it
            // differs.
            appliedValues.put(key, currentFlag.name);
            if (recommendedValue.equals(currentFlag.name)) {
                continue;
            }
            JSONObject previousValue = managed.optJSONObject(key);
            // A differing value is a conflict only when the cvar is enabled and no longer holds
            // the value its managed entry recorded. With managed "1", current "1" and recommended
            // "2" the key is pending; with current "3" it is a conflict. A disabled cvar always
            // goes to pending.
            boolean hasPreviousRecommendation = currentFlag.enabled && previousValue != null && currentFlag.name.equals(previousValue.getString("value"));
            if (currentFlag.enabled && !hasPreviousRecommendation) {
                conflicts.put(key, recommendedValue);
            } else {
                pendingChanges.put(key, recommendedValue);
            }
        }

        // optInt returns 0 when appliedRevision is absent, so any profile with revision 1 or more
        // runs this pass when nothing was applied before.
        if (this.profileRevision > state.optInt("appliedRevision")) {
            Iterator<String> keys3 = DialogUtils.sortedKeys(managed).iterator();
            while (keys3.hasNext()) {
                String key = keys3.next();
                // Managed keys still present in settings were already handled by the previous
                // loop.
                if (settings.has(key)) {
                    continue;
                }
                NamedFlag currentFlag = (NamedFlag) cvarsByName.get(key);
                JSONObject previousValue = managed.getJSONObject(key);
                // Only enabled cvars that still hold the managed value are reverted; a value the
                // user has changed since is left alone.
                if (currentFlag == null || !currentFlag.enabled) {
                    continue;
                }
                String currentValue = previousValue.getString("value");
                if (!currentFlag.name.equals(currentValue)) {
                    continue;
                }
                final String originalValue;
                // isNull is true both for an explicit JSON null and for a missing key, so either
                // case queues a null original.
                originalValue = previousValue.isNull("original") ? null : previousValue.getString("original");
                pendingChanges.put(key, originalValue);
                appliedValues.put(key, currentFlag.name);
            }
        }
        this.pendingChanges = Collections.unmodifiableMap(pendingChanges);
        this.conflicts = Collections.unmodifiableMap(conflicts);
        this.appliedValues = Collections.unmodifiableMap(appliedValues);
        this.recommendedValues = Collections.unmodifiableMap(recommendedValues);
        this.hasManagedChanges = hasManagedChanges;
        this.hasManagedSettings = managed.length() > 0;
        // An exact match is required, so a newer revision counts as not dismissed even after an
        // older one was dismissed.
        this.dismissed = state.optInt("dismissedRevision") == this.profileRevision;
        // Applied requires managed state with no drift, nothing pending or conflicting, and
        // appliedRevision equal to this profile's revision.
        this.applied = this.hasManagedSettings
                && !this.hasManagedChanges
                && this.pendingChanges.isEmpty()
                && this.conflicts.isEmpty()
                && state.optInt("appliedRevision") == this.profileRevision;
        // Reparsing the text makes source a separate object, so later edits to json do not reach
        // it.
        this.source = new JSONObject(json.toString());
    }
}
