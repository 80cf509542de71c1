/* Stands in for kotlin.collections' setOf(vararg) under a renamed class: a read-only set in the given order. */
package ListUtils;

import java.util.Set;

public final class Sets {
    private Sets() {
    }

    @SafeVarargs
    public static <T> Set<T> of(T... elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
