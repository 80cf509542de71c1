/* Stands in for the obfuscated kotlin.collections.EmptyList: the shared empty read-only list d. */
package J1;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

public final class x_2 extends AbstractList implements RandomAccess, Serializable {
    public static final x_2 d = new x_2();

    private x_2() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + '.');
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public String toString() {
        return "[]";
    }

    private Object readResolve() {
        return d;
    }
}
