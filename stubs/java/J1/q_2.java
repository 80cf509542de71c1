/* Stands in for the obfuscated kotlin.collections.CollectionsKt (__IterablesKt part). */
package J1;

import java.util.Collection;

public final class q_2 {
    private q_2() {
    }

    /** collectionSizeOrDefault(10): the size of a collection, else 10, as a capacity hint. */
    public static int Q(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
