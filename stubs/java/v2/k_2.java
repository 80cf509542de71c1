/* Stands in for an obfuscated class into which the shrinker merged kotlin-stdlib helpers
 * (compareValues of kotlin.comparisons, o; listOf one element of kotlin.collections, z) and
 * Compose's Image (a). */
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

    /** Image(painter, contentDescription, modifier, alignment, contentScale, alpha) of Compose. */
    public static void a(a0.b_2 image, String contentDescription, P.m_2 modifier, Object alignment, l0.B_2 contentScale,
            float alpha, D.q_2 composer, int changed, int defaults) {
        painter.ListUtil.image(image, contentDescription, modifier, alignment, contentScale, alpha, composer, changed, defaults);
    }
}
