/*
 * Validates and stores a title's update selection and queries its state through native code.
 * isValidSelection accepts auto, base or a package: name. applyTitleUpdate checks the selection
 * and writes it to GameSettings, and queryTitleUpdate reads those same two settings back and
 * passes them to stateNative.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.nio.charset.StandardCharsets;

final class TitleUpdates {
    public static boolean isValidSelection(String str) {
        if ("auto".equals(str) || "base".equals(str)) {
            return true;
        }
        // A null selection fails here with NullPointerException, because the equals checks above
        // return false for null.
        if (!str.startsWith("package:")) {
            return false;
        }
        String strSubstring = str.substring(8);
        // The name after the prefix must be 1 to 42 UTF-8 bytes, so 15 three-byte characters (45
        // bytes) are refused. It may not be . or .., or start or end with a space.
        if (strSubstring.length() == 0 || strSubstring.getBytes(StandardCharsets.UTF_8).length > 42 || strSubstring.equals(".") || strSubstring.equals("..") || strSubstring.startsWith(" ") || strSubstring.endsWith(" ")) {
            return false;
        }
        // Reject control characters, path separators and unpaired surrogates.
        int length = strSubstring.length();
        for (int i = 0; i < length; i++) {
            char cCharAt = strSubstring.charAt(i);
            if (cCharAt < ' ' || cCharAt == 127) {
                return false;
            }
            if (cCharAt == '/') {
                return false;
            }
            if (cCharAt == '\\') {
                return false;
            }
            if (cCharAt == ':') {
                return false;
            }
            if (Character.isHighSurrogate(cCharAt)) {
                // A valid high-low surrogate pair is consumed as one unit by advancing past the
                // low half.
                i++;
                if (i >= strSubstring.length() || !Character.isLowSurrogate(strSubstring.charAt(i))) {
                    return false;
                }
            } else if (Character.isLowSurrogate(cCharAt)) {
                return false;
            }
        }
        return true;
    }

    public static TitleIdInfo queryTitleUpdate(ToolsActivity toolsActivity, long j, int i, int i2, String str) throws java.io.IOException {
        if (j == 0 || i == 0) {
            return TitleIdInfo.EMPTY;
        }
        if (str == null || str.isEmpty()) {
            return TitleIdInfo.EMPTY;
        }
        GameSettings gameSettings = new GameSettings(toolsActivity, i);
        // Element 4 of each getSetting result is passed on, and apply_title_update counts as on
        // only when that element is exactly true.
        String[] strArrStateNative = stateNative(j, i, i2, str, gameSettings.getSetting("title_update_selection")[4], "true".equals(gameSettings.getSetting("apply_title_update")[4]));
        // A null result or one with fewer than four elements yields EMPTY. Otherwise element 2 is
        // passed first, and elements 0 and 1 become flags by exact match with true.
        return (strArrStateNative == null || strArrStateNative.length < 4) ? TitleIdInfo.EMPTY : new TitleIdInfo(strArrStateNative[2], "true".equals(strArrStateNative[0]), "true".equals(strArrStateNative[1]));
    }

    public static void applyTitleUpdate(int i, Context context, String str) throws java.io.IOException {
        if (i == 0) {
            throw new UiIoException(2131559067);
        }
        if (!isValidSelection(str)) {
            throw new UiIoException(2131558610);
        }
        // Storing a selection always also turns apply_title_update on.
        new GameSettings(context, i).setAll(new String[]{"apply_title_update", "title_update_selection"}, new String[]{"true", str});
    }

    public static native String[][] listNative(long j, int i, int i2);

    private static native String[] stateNative(long j, int i, int i2, String str, String str2, boolean z);
}
