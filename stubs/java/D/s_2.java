/* Stands in for the obfuscated class of shared code outlines (pieces of generated toString and
 * hashCode of data classes, an enum ordinal, and a composer's key-hash update v) that the shrinker
 * moved out of many classes. */
package D;

public final class s_2 {
    private s_2() {
    }

    /** The ordinal of an enum stored as ordinal + 1 (0 stands for null). */
    public static int c(int unboxedEnum) {
        return unboxedEnum - 1;
    }

    /** One hashCode step: (hash + value's hash) * multiplier, for a float field. */
    public static int d(int hash, float value, int multiplier) {
        return (hash + Float.hashCode(value)) * multiplier;
    }

    /** One hashCode step for a boolean field. */
    public static int e(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** One hashCode step for a long field. */
    public static int f(long value, int hash, int multiplier) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    /** The end of a toString: appends the last value and the closing char. */
    public static String n(StringBuilder builder, float value, char end) {
        return builder.append(value).append(end).toString();
    }

    public static String o(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }

    public static String p(StringBuilder builder, String value, char end) {
        return builder.append(value).append(end).toString();
    }

    /** A builder holding prefix, value and suffix. */
    public static StringBuilder r(int value, String prefix, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    /** A builder holding the two texts. */
    public static StringBuilder s(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }

    /** A toString step for a colour field: the colour's text, then the next field's label. */
    public static void x(long color, StringBuilder builder, String next) {
        builder.append(W.n_2.i(color));
        builder.append(next);
    }

    /** Updater.set of the compound key hash: remembers it and writes it to the current node. */
    public static void v(int hash, q_2 composer, int value, n0.d_2 setter) {
        runtime.ComposeSupport.applyCompositeKey(hash, composer, value, setter);
    }
}
