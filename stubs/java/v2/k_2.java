/* Stands in for obfuscated kotlin-stdlib helpers: compareValues (kotlin.comparisons) and listOf
 * one element (kotlin.collections). */
package v2;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public final class k_2 {
    private k_2() {
    }

    /** compareValues(a, b): null sorts first. */
    public static int o(Comparable a, Comparable b) {
        return ComparisonsKt.compareValues(a, b);
    }

    /** listOf(element): a read-only list of the one element. */
    public static List z(Object element) {
        return CollectionsKt.listOf(element);
    }
}
