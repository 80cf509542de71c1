/* Stands in for kotlin.text String.trimEnd(char) under a named type. */
package strings;

public final class StringTrim {
    private StringTrim() {
    }

    public static String trimEnd(String text, char c) {
        return kotlin.text.StringsKt.trimEnd(text, new char[]{c});
    }
}
