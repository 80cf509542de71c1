/*
 * One settings transfer journal record (PreferenceStore): the settings text before and after the
 * change (both null when only preferences change), the preference values before and after by key,
 * and whatever part of the transfer this version cannot apply (unsupportedOld/unsupportedNew,
 * which a valid record leaves empty).
 */
package jp.pridanex.emulator;

import java.util.Collections;
import java.util.Map;

public final class SettingsSnapshot {
    public final String before;
    public final String after;
    public final Map<String, String> oldPreferences;
    public final Map<String, String> newPreferences;
    public final Map unsupportedOld;
    public final Map unsupportedNew;

    public SettingsSnapshot(String before, String after, Map<String, String> oldPreferences, Map<String, String> newPreferences) {
        this(before, after, oldPreferences, newPreferences, Collections.emptyMap(), Collections.emptyMap());
    }

    public SettingsSnapshot(String before, String after, Map<String, String> oldPreferences, Map<String, String> newPreferences, Map unsupportedOld, Map unsupportedNew) {
        this.before = before;
        this.after = after;
        this.oldPreferences = oldPreferences;
        this.newPreferences = newPreferences;
        this.unsupportedOld = unsupportedOld;
        this.unsupportedNew = unsupportedNew;
    }
}
