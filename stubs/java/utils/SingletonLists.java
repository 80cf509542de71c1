/* Stands in for kotlin.collections listOf(element) under a named type. */
package utils;

import java.util.List;

public final class SingletonLists {
    private SingletonLists() {
    }

    public static List of(Object element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }
}
