/* Stands in for the obfuscated kotlin.collections.CollectionsKt (___CollectionsKt part): the
 * Iterable and List extension functions the code calls, each handing on to kotlin-stdlib. */
package J1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class o_2 {
    private o_2() {
    }

    /** asSequence(): a sequence over the iterable's elements. */
    public static b2.i_2 V(Iterable iterable) {
        return b2.i_2.of(CollectionsKt.asSequence(iterable));
    }

    /** average() of numbers; NaN when empty. */
    public static double W(Iterable numbers) {
        double sum = 0.0;
        int count = 0;
        for (Object number : numbers) {
            sum += ((Number) number).doubleValue();
            count++;
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    /** chunked(3): consecutive rows of three elements, the last one possibly shorter. */
    public static ArrayList X(Iterable iterable) {
        return (ArrayList) CollectionsKt.chunked(iterable, 3);
    }

    /** distinct(): the elements in first-seen order, each once. */
    public static List Z(Iterable iterable) {
        return CollectionsKt.distinct(iterable);
    }

    /** drop(n): all but the first n elements. */
    public static List a0(int n, Iterable iterable) {
        return CollectionsKt.drop(iterable, n);
    }

    /** first(): the first element; NoSuchElementException when empty. */
    public static Object b0(List list) {
        return CollectionsKt.first(list);
    }

    /** firstOrNull(). */
    public static Object c0(List list) {
        return CollectionsKt.firstOrNull(list);
    }

    /** getOrNull(index). */
    public static Object d0(int index, List list) {
        return CollectionsKt.getOrNull(list, index);
    }

    /** lastOrNull(). */
    public static Object i0(List list) {
        return CollectionsKt.lastOrNull(list);
    }

    /** plus(elements): a new list with the collection's elements, then the iterable's. */
    public static ArrayList j0(Collection collection, Iterable elements) {
        return (ArrayList) CollectionsKt.plus(collection, elements);
    }

    /** plus(element): a new list with the collection's elements, then the one element. */
    public static ArrayList k0(Collection collection, Object element) {
        return (ArrayList) CollectionsKt.plus(collection, element);
    }

    /** sortedWith(comparator): a new list, sorted stably. */
    public static List l0(Iterable iterable, Comparator comparator) {
        return CollectionsKt.sortedWith(iterable, comparator);
    }

    /** toList(). */
    public static List o0(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }

    /** toSet(): a read-only set keeping iteration order. */
    public static Set q0(Iterable iterable) {
        return CollectionsKt.toSet(iterable);
    }
}
