/*
 * Returns an int key chosen by kind: the number of path segments, a disc number, a disc count, a
 * priority, or an unboxed Integer.
 */
package jp.pridanex.emulator;

import java.util.function.ToIntFunction;

/** Int sort keys for several element types, chosen by kind; kind 0 counts path segments. */
public final class IntKeyExtractor implements ToIntFunction {
    public final int kind;

    public IntKeyExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Object o) {
        switch (kind) {
            case 0:
                // Example: "a/b/c" gives 3. Trailing empty strings are dropped, so "a/b/" gives 2,
                // while "/a/b" gives 3 because of the leading empty segment.
                return ((String) o).split("/").length;
            case 1:
                return ((GameEntry) o).discNumber;
            case 2: {
                GameEntry game = (GameEntry) o;
                return game.compatibility;
            }
            case 3:
                return ((VersionedEntry) o).priority;
            default:
                return (Integer) o;
        }
    }
}
