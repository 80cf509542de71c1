/* Stands in for kotlin.text String.toFloatOrNull under a named type. */
package strings;

public final class FloatUtils {
    private FloatUtils() {
    }

    public static Float parseFloatOrNull(String text) {
        return kotlin.text.StringsKt.toFloatOrNull(text);
    }
}
