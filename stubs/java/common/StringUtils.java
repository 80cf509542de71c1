/* Stands in for an outlined Kotlin string concatenation (renamed): the three parts joined in order. */
package common;

public final class StringUtils {
    private StringUtils() {
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }
}
