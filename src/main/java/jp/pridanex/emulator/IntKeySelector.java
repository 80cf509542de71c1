/*
 * An int sort key of a game: kind 1 is its disc number, so the discs of one title list in order.
 */
package jp.pridanex.emulator;

import java.util.function.ToIntFunction;

public final class IntKeySelector implements ToIntFunction {
    public final int kind;

    public IntKeySelector(int kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(Object game) {
        return ((GameEntry) game).discNumber;
    }
}
