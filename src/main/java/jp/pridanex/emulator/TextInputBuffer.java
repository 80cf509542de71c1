/*
 * Holds editable text with a length cap and a cursor counted in code points. The constructor trims
 * the initial text to the cap and puts the cursor at its end. insert splices text in at the cursor
 * and refuses the whole edit if the result would exceed the cap, leaving text and cursor
 * unchanged.
 */
package jp.pridanex.emulator;

public final class TextInputBuffer {
    public final boolean allowEmpty;
    public boolean modified;
    public final int maxLength;
    public String text;
    public int cursor;
    public KeyboardMode keyboardMode;

    public TextInputBuffer(boolean allowEmpty, String text, int maxBytes) {
        W1.j_2.e(text, "initialText");
        this.allowEmpty = allowEmpty;
        // One unit of maxBytes is held back, e.g. maxBytes 16 gives a cap of 15 chars, and 0 or
        // less gives a cap of 0.
        int limit = maxBytes - 1;
        if (limit < 0) {
            limit = 0;
        }
        this.maxLength = limit;
        int maxChars;
        // Trimming keeps the first maxLength chars, e.g. "hello" with a cap of 3 becomes "hel";
        // one more char is dropped if the cut would end on a high surrogate.
        if (text.length() > this.maxLength) {
            maxChars = text.length();
            if (this.maxLength <= maxChars) {
                maxChars = this.maxLength;
            }
            // Do not cut a surrogate pair in half
            if (maxChars > 0 && maxChars < text.length() && Character.isHighSurrogate(text.charAt(maxChars - 1))) {
                maxChars--;
            }
            String substr = text.substring(0, maxChars);
            W1.j_2.d(substr, "substring(...)");
            this.text = substr;
        } else {
            this.text = text;
        }
        maxChars = this.text.length();
        // The cursor counts code points, not chars, so a surrogate pair advances it by one.
        this.cursor = this.text.codePointCount(0, maxChars);
        this.keyboardMode = KeyboardMode.Letters;
    }

    public final boolean insert(String str) {
        W1.j_2.e(str, "value");
        // An empty insert returns false and changes nothing.
        if (str.length() == 0) {
            return false;
        }
        // Converts the code-point cursor into a char index before splitting the string.
        int splitAt = text.offsetByCodePoints(0, cursor);
        String before = text.substring(0, splitAt);
        W1.j_2.d(before, "substring(...)");
        String after = text.substring(splitAt);
        W1.j_2.d(after, "substring(...)");
        String next = before + str + after;
        // The cap is checked in chars, so a pair needs two free slots even though the cursor moves
        // by one.
        if (next.length() > maxLength) {
            return false;
        }
        text = next;
        int charsToAdd = str.codePointCount(0, str.length());
        cursor += charsToAdd;
        return true;
    }
}
