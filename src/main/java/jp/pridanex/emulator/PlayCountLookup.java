/*
 * The play-history value of a game (its last play time, 0 when never played), looked up in the
 * map the launcher fills per display id; the recent section sorts by it.
 */
package jp.pridanex.emulator;

import java.util.Map;
import java.util.function.ToLongFunction;

public final class PlayCountLookup implements ToLongFunction {
    public final Map counts;
    public final int kind;

    public PlayCountLookup(Map counts, int kind) {
        this.counts = counts;
        this.kind = kind;
    }

    @Override
    public long applyAsLong(Object game) {
        Object value = counts.get(((GameEntry) game).displayId());
        return value instanceof Long ? (Long) value : 0L;
    }
}
