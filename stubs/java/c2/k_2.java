/* Stands in for the obfuscated kotlin.text.StringsKt (__StringsJVMKt and
 * __StringNumberConversionsKt parts), handing on to kotlin-stdlib. */
package c2;

import kotlin.text.StringsKt;

public final class k_2 {
    private k_2() {
    }

    /** equals(other, ignoreCase = true). */
    public static boolean E(String text, String other) {
        return StringsKt.equals(text, other, true);
    }

    /** repeat(n). */
    public static String G(int n, CharSequence text) {
        return StringsKt.repeat(text, n);
    }

    /** startsWith(prefix, ignoreCase). */
    public static boolean J(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    /** toIntOrNull(radix). */
    public static Integer K(int radix, String text) {
        return StringsKt.toIntOrNull(text, radix);
    }

    /** toIntOrNull(). */
    public static Integer L(String text) {
        return StringsKt.toIntOrNull(text);
    }

    /** toLongOrNull(). */
    public static Long M(String text) {
        return StringsKt.toLongOrNull(text);
    }
}
