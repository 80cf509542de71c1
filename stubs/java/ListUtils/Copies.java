/* Stands in for kotlin.collections' collectionSizeOrDefault(10) under a renamed class: the size to give a copy. */
package ListUtils;

public final class Copies {
    private Copies() {
    }

    public static int collectionSize(Iterable<?> iterable) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
