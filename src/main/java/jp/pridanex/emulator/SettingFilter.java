/*
 * Picks the setting keys a "reset all" of a GameSettings scope may clear: every key except those
 * a reset never touches (PreferenceStore.DENIED_PREFERENCES, such as content_root).
 */
package jp.pridanex.emulator;

import java.util.function.Predicate;

public final class SettingFilter implements Predicate {
    public final int kind;
    public final GameSettings settings;

    public SettingFilter(int kind, GameSettings settings) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public boolean test(Object key) {
        return !PreferenceStore.DENIED_PREFERENCES.contains((String) key);
    }
}
