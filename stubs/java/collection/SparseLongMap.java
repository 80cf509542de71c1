/* Stands in for androidx.collection.LongSparseArray under a renamed package: sorted long keys with
 * values, removals marked DELETED and compacted (garbage) before the next growth. */
package collection;

import java.util.Arrays;

public final class SparseLongMap {
    public long[] keys;
    public Object[] values;
    public int size;
    public boolean garbage;

    public SparseLongMap() {
        this(10);
    }

    public SparseLongMap(int capacity) {
        keys = new long[Math.max(capacity, 1)];
        values = new Object[Math.max(capacity, 1)];
    }

    public void put(long key, Object value) {
        int i = util.ArrayHelpers.binarySearch(keys, size, key);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        i = ~i;
        if (i < size && values[i] == SparseMarkers.DELETED) {
            keys[i] = key;
            values[i] = value;
            return;
        }
        if (garbage && size >= keys.length) {
            gc();
            i = ~util.ArrayHelpers.binarySearch(keys, size, key);
        }
        if (size >= keys.length) {
            // This stub grows the arrays to twice the current size. Androidx's LongSparseArray
            // grows them to idealLongArraySize(size + 1) instead.
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
    }

    private void gc() {
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (values[i] != SparseMarkers.DELETED) {
                keys[n] = keys[i];
                values[n] = values[i];
                n++;
            }
        }
        Arrays.fill(values, n, size, null);
        size = n;
        garbage = false;
    }
}
