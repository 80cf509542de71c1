/* Stands in for kotlin.math's roundToInt and kotlin.text's isWhitespace under a renamed class. */
package numbers;

public final class FailureWrapper {
    private FailureWrapper() {
    }

    public static int roundToInt(float value) {
        return kotlin.math.MathKt.roundToInt(value);
    }

    public static boolean isWhitespace(char ch) {
        return kotlin.text.CharsKt.isWhitespace(ch);
    }
}
