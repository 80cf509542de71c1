/* Stands in for androidx.collection.MutableLongList under a renamed package: content holds the
 * longs, the first size of them in use. */
package collection;

public final class LongArrayList {
    public long[] content;
    public int size;

    public LongArrayList(int capacity) {
        content = new long[capacity];
    }
}
