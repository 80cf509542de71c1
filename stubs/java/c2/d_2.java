/* Stands in for the obfuscated kotlin.text.StringsKt (__StringsKt part): the CharSequence and
 * String functions the code calls, handing on to kotlin-stdlib. */
package c2;

import kotlin.text.StringsKt;

public final class d_2 {
    private d_2() {
    }

    /** contains(char). */
    public static boolean N(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    /** contains(other). */
    public static boolean O(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }

    /** indexOf(char, startIndex, ignoreCase) with Kotlin's default-argument mask (bit 2: startIndex
     * defaults to 0, bit 4: ignoreCase defaults to false); -1 if absent. */
    public static int U(CharSequence text, char c, int startIndex, boolean ignoreCase, int defaultMask) {
        if ((defaultMask & 2) != 0) {
            startIndex = 0;
        }
        if ((defaultMask & 4) != 0) {
            ignoreCase = false;
        }
        return StringsKt.indexOf(text, c, startIndex, ignoreCase);
    }

    /** isBlank(): empty or whitespace only. */
    public static boolean X(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** substringAfter(delimiter): the text after the first delimiter, or all of it if absent. */
    public static String g0(String text, char delimiter) {
        return StringsKt.substringAfter(text, delimiter, text);
    }

    /** take(n): the first n chars (all of them if shorter). */
    public static String j0(int n, String text) {
        return StringsKt.take(text, n);
    }

    /** trim(): without leading and trailing whitespace. */
    public static CharSequence l0(CharSequence text) {
        return StringsKt.trim(text);
    }
}
