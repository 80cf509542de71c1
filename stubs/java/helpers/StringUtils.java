/*
 * Stands in for outlined Kotlin helpers (renamed): a float hash fold of a data class, a
 * StringBuilder started with two strings, and prefix + int concatenation.
 */
package helpers;

public final class StringUtils {
    private StringUtils() {
    }

    /** (Float.hashCode(value) + acc) * multiplier. */
    public static int hashCombine(int acc, float value, int multiplier) {
        return D.s_2.d(acc, value, multiplier);
    }

    /** A new StringBuilder holding first then second. */
    public static StringBuilder builderOf(String first, String second) {
        return D.s_2.s(first, second);
    }

    /** prefix followed by value, e.g. (12, "/proc/") gives "/proc/12". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }
}
