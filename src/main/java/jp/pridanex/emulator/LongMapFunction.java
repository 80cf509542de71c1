/*
 * Gives each GameEntry the long stored under its displayId. Kinds 0 and 1 read the map as a
 * HashMap and unbox the stored value directly, while any other kind uses 0 when the id has no
 * entry, so a game with no record gets 0.
 */
package jp.pridanex.emulator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToLongFunction;

public final class LongMapFunction implements ToLongFunction {
    public final int kind;
    public final Map map;

    public LongMapFunction(Map map, int kind) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final long applyAsLong(Object key) {
        Map map = this.map;
        int kind = this.kind;
        GameEntry game = (GameEntry) key;
        switch (kind) {
            case 0:
                String k = game.displayId();
                Long v = (Long) ((HashMap) map).get(k);
                return v;

            case 1:
                String key2 = game.displayId();
                Long e2 = (Long) ((HashMap) map).get(key2);
                return e2;

            default:
                String key3 = game.displayId();
                Long value = (Long) map.getOrDefault(key3, 0L);
                return value;
        }
    }
}
