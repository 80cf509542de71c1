/*
 * Stands in for outlined Kotlin and Compose helpers under a renamed class: a long hash fold of a
 * data class, the end of a toString, a prefix + int concatenation, and the write of a node's
 * compound key hash by the composer.
 */
package runtime;

public final class StringUtils {
    private StringUtils() {
    }

    /** (Long.hashCode(value) + acc) * multiplier. */
    public static int combineLong(long value, int acc, int multiplier) {
        return D.s_2.f(value, acc, multiplier);
    }

    /** builder + last + suffix, as a string. */
    public static String finishString(StringBuilder builder, String last, String suffix) {
        builder.append(last);
        builder.append(suffix);
        return builder.toString();
    }

    /** prefix followed by value, e.g. (2, ".") gives ".2". */
    public static String separatorFor(int value, String prefix) {
        return prefix + value;
    }

    /** Remembers the key hash and applies it to the current node through the setter. */
    public static void updateKeyHash(int hash, ProfileSession composer, int value, node.NodeSetter setter) {
        ComposeSupport.applyCompositeKey(hash, composer, value, setter);
    }
}
