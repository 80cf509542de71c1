/* Stands in for kotlin.collections listOf(vararg) under a named type. */
package collections;

import java.util.List;

public final class Lists {
    private Lists() {
    }

    public static List listOf(Object[] elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }
}
