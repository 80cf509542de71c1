/* Stands in for the obfuscated kotlin.collections.IntIterator: an iterator over primitive ints,
 * a() giving the next one unboxed. */
package J1;

import java.util.Iterator;

public abstract class B_2 implements Iterator {
    public abstract int a();

    @Override
    public final Object next() {
        return Integer.valueOf(a());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
