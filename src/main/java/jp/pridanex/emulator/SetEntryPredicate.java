/*
 * Matches a member of a preference string set that cannot be stored as such: null or not a
 * String (PreferenceStore reads a stored set back only when every member is a string). kind is
 * kept as passed (2).
 */
package jp.pridanex.emulator;

import java.util.function.Predicate;

public final class SetEntryPredicate implements Predicate<Object> {
    public final int kind;

    public SetEntryPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object entry) {
        return !(entry instanceof String);
    }
}
