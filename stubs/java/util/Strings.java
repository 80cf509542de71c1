/* Stands in for an outlined Kotlin string concatenation (renamed): prefix followed by value. */
package util;

public final class Strings {
    private Strings() {
    }

    public static String concat(Object value, String prefix) {
        return prefix + value;
    }
}
