/* Stands in for the obfuscated list views that kotlin.collections.ArraysKt.asList puts over a
 * primitive array; kind 0 is an int[] seen as a read-only List of Integer. */
package J1;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class n_2 extends AbstractList implements RandomAccess {
    private final int kind;
    private final Object array;

    public n_2(int kind, Object array) {
        if (kind != 0) {
            throw new IllegalArgumentException("Unknown array kind " + kind);
        }
        this.kind = kind;
        this.array = array;
    }

    @Override
    public Object get(int index) {
        return Integer.valueOf(((int[]) array)[index]);
    }

    @Override
    public int size() {
        return ((int[]) array).length;
    }
}
