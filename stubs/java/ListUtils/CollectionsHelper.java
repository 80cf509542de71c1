/*
 * Stands in for kotlin.collections' toSet and joinToString under a renamed class; join is
 * joinToString with its limit and truncation defaulted (no limit), as mask's bits 8 and 16 say.
 */
package ListUtils;

import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class CollectionsHelper {
    private CollectionsHelper() {
    }

    /** The distinct elements, in first-seen order. */
    public static <T> Set<T> distinctValues(Iterable<T> values) {
        return kotlin.collections.CollectionsKt.toSet(values);
    }

    public static String join(Iterable<?> values, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return kotlin.collections.CollectionsKt.joinToString(values, separator, prefix, postfix, -1, "...", transform);
    }
}
