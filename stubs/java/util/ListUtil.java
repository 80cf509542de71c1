/* Stands in for kotlin.comparisons' compareValues (nulls first) under a renamed class. */
package util;

public final class ListUtil {
    private ListUtil() {
    }

    public static int compareValues(Comparable a, Comparable b) {
        return kotlin.comparisons.ComparisonsKt.compareValues(a, b);
    }
}
