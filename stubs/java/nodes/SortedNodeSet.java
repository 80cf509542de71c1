/* Stands in for Compose's depth-sorted node set (renamed): nodes kept in the given order. */
package nodes;

import java.util.Comparator;
import java.util.TreeSet;

public final class SortedNodeSet extends TreeSet<Object> {
    @SuppressWarnings("unchecked")
    public SortedNodeSet(Comparator<?> order) {
        super((Comparator<Object>) order);
    }
}
