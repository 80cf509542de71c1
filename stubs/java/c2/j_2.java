/* Stands in for the obfuscated kotlin.text.StringsKt (__StringNumberConversionsJVMKt part). */
package c2;

import kotlin.text.StringsKt;

public final class j_2 {
    private j_2() {
    }

    /** Whether the text is a valid floating-point literal (what toDoubleOrNull screens for). */
    public static boolean B(String text) {
        return StringsKt.toDoubleOrNull(text) != null;
    }

    /** toFloatOrNull(). */
    public static Float C(String text) {
        return StringsKt.toFloatOrNull(text);
    }
}
