/*
 * Stands in for an iterator over kotlin.text's lineSequence (renamed): the lines of a text, split
 * at "\r\n", "\n" or "\r", without their ends.
 */
package strings;

import java.util.Iterator;

public final class LineReader implements Iterator<Object> {
    private final Iterator<String> lines;

    public LineReader(CharSequence text) {
        this.lines = kotlin.text.StringsKt.lineSequence(text).iterator();
    }

    @Override
    public boolean hasNext() {
        return lines.hasNext();
    }

    @Override
    public Object next() {
        return lines.next();
    }
}
