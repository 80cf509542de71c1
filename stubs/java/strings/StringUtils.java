/*
 * Stands in for kotlin.text functions under a renamed class: removePrefix, trim, startsWith,
 * indexOf with default arguments, isBlank. kotlin-stdlib does the work.
 * Note: the shrinker also merged in here the name() of the app's screen-mode enum, which it turned
 * into plain ints 1..4 (choices.ChoiceMapper.values(4)): nameOf(mode) is the name that
 * QuickGameSettings.screenModeNative reports and setScreenModeNative takes.
 */
package strings;

import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() {
    }

    public static String removePrefix(String text, CharSequence prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean startsWith(CharSequence text, char ch) {
        return StringsKt.startsWith(text, ch, false);
    }

    /** indexOf(text, ch, startIndex, ignoreCase); mask bit 2 defaults startIndex to 0, mask bit 4 ignoreCase to false. */
    public static int indexOf(CharSequence text, char ch, int startIndex, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) {
            startIndex = 0;
        }
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return StringsKt.indexOf(text, ch, startIndex, ignoreCase);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** The screen mode's name: 1 DEFAULT (not set), 2 KEEP_ASPECT, 3 FIT, 4 STRETCH. */
    public static String nameOf(int mode) {
        switch (mode) {
            case 1: return "DEFAULT";
            case 2: return "KEEP_ASPECT";
            case 3: return "FIT";
            case 4: return "STRETCH";
            default: throw new NullPointerException("No screen mode " + mode);
        }
    }
}
