/* Stands in for the obfuscated kotlin.collections.ReversedListReadOnly (List.asReversed()): a
 * read-only view of a list in reverse order. */
package J1;

import java.util.AbstractList;
import java.util.List;

public final class E_2 extends AbstractList {
    private final List delegate;

    public E_2(List delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object get(int index) {
        int size = delegate.size();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Element index " + index + " must be in range [0.." + (size - 1) + "].");
        }
        return delegate.get(size - 1 - index);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
