/*
 * LinkedHashMap that evicts its eldest entry once an insert pushes it past a size limit: capacity
 * 0 keeps at most 4 entries, and any other value keeps 128.
 */
package jp.pridanex.emulator;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache2 extends LinkedHashMap {
    public final int capacity;

    public LruCache2(int initialCapacity, float loadFactor, boolean accessOrder, int capacity) {
        super(initialCapacity, loadFactor, accessOrder);
        this.capacity = capacity;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry eldest) {
        switch (capacity) {
            case 0:
                // With capacity 0, inserting a fifth entry drops the eldest one, which is the
                // least recently used when accessOrder is true.
                return this.size() > 4;
            default:
                return this.size() > 128;
        }
    }
}
