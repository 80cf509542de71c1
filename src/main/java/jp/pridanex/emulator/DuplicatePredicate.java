/*
 * Tests against a list given at construction: kind 2 matches a folder path that lies inside
 * another folder of the list (so nested watched folders are watched once); kind 4 matches a game
 * the list does not hold (the library changed while that list was being scanned).
 */
package jp.pridanex.emulator;

import java.util.Collection;
import java.util.function.Predicate;

public final class DuplicatePredicate implements Predicate {
    public final int kind;
    public final Collection list;

    public DuplicatePredicate(int kind, Collection list) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public boolean test(Object value) {
        if (kind == 4) {
            return !list.contains(value);
        }
        String path = (String) value;
        for (Object other : list) {
            if (!path.equals(other) && GameDirectoryWatcher.isSameOrChild((String) other, path)) {
                return true;
            }
        }
        return false;
    }
}
