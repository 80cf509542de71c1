/* Stands in for kotlin.text's replace(old, new) (case-sensitive) under a renamed class. */
package strings;

public final class FileNames {
    private FileNames() {
    }

    public static String replace(String text, String oldValue, String newValue) {
        return kotlin.text.StringsKt.replace(text, oldValue, newValue, false);
    }
}
