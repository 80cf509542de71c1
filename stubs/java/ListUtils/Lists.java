/* Stands in for kotlin.collections' listOf(vararg) under a renamed class. */
package ListUtils;

import java.util.List;

public final class Lists {
    private Lists() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }
}
