/* Stands in for the obfuscated kotlin.collections.CollectionsKt (__CollectionsKt part): list
 * builders and the index-overflow check. */
package J1;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class p_2 {
    private p_2() {
    }

    /** listOf(vararg elements): a fixed-size list backed by the array. */
    public static List L(Object[] elements) {
        return elements.length > 0 ? kotlin.collections.ArraysKt.asList(elements) : x_2.d;
    }

    /** mutableListOf(vararg elements). */
    public static ArrayList N(Object[] elements) {
        return (ArrayList) CollectionsKt.mutableListOf(elements);
    }

    /** Thrown when an element index passes Int.MAX_VALUE. */
    public static void P() {
        CollectionsKt.throwIndexOverflow();
    }
}
