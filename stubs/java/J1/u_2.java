/* Stands in for the obfuscated kotlin.collections.CollectionsKt (__MutableCollectionsKt part). */
package J1;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class u_2 {
    private u_2() {
    }

    /** addAll(elements): adds every element; true if the collection changed. */
    public static boolean S(Collection collection, Iterable elements) {
        return CollectionsKt.addAll(collection, elements);
    }

    /** removeAll(predicate): removes the elements the predicate accepts; true if any went. */
    public static boolean T(List list, V1.c_2 predicate) {
        return CollectionsKt.removeAll(list, element -> (Boolean) predicate.g(element));
    }
}
