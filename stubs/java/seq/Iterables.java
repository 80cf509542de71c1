/* Stands in for kotlin.collections' collectionSizeOrDefault(10) under a renamed class. */
package seq;

public final class Iterables {
    private Iterables() {
    }

    public static int sizeOrDefault(Iterable iterable) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
