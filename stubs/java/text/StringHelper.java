/* Stands in for kotlin.text's take(n) under a renamed class: at most the first n characters. */
package text;

public final class StringHelper {
    private StringHelper() {
    }

    public static String fitTo(int maxLength, String text) {
        return kotlin.text.StringsKt.take(text, maxLength);
    }
}
