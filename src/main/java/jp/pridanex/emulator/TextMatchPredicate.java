/*
 * A Predicate that compares game entries or path strings with the stored expected value. kind
 * selects the field to compare, or the argument order for GameDirectoryWatcher.isSameOrChild.
 */
package jp.pridanex.emulator;

import java.util.function.Predicate;

public final class TextMatchPredicate implements Predicate {
    public final int kind;
    public final String expected;

    public TextMatchPredicate(final String expected, final int kind) {
        this.kind = kind;
        this.expected = expected;
    }

    @Override
    public final boolean test(final Object o) {
        switch (this.kind) {
            default: {
                // Kinds not listed match on displayId, the same as kind 0.
                return ((GameEntry) o).displayId().equals(this.expected);
            }
            case 6: {
                return ((GameEntry) o).uuid.equals(this.expected);
            }
            case 5: {
                final String s = (String) o;
                // The candidate path goes first and expected second, and an exact match with
                // expected is excluded.
                return !this.expected.equals(s) && GameDirectoryWatcher.isSameOrChild(s, this.expected);
            }
            // Kinds 2 to 4 pass expected first, while kinds 1 and 5 pass the candidate first, so
            // those checks run in the opposite direction.
            case 4: {
                return GameDirectoryWatcher.isSameOrChild(this.expected, (String) o);
            }
            case 3: {
                return GameDirectoryWatcher.isSameOrChild(this.expected, (String) o);
            }
            case 2: {
                return GameDirectoryWatcher.isSameOrChild(this.expected, (String) o);
            }
            case 1: {
                return GameDirectoryWatcher.isSameOrChild((String) o, this.expected);
            }
            case 0: {
                return ((GameEntry) o).displayId().equals(this.expected);
            }
        }
    }
}
