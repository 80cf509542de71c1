/* Stands in for kotlin.text's isBlank under a renamed class; kotlin-stdlib does the work. */
package text;

public final class Strings {
    private Strings() {
    }

    public static boolean isBlank(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }
}
