/*
 * A single function object whose behaviour depends on kind. Kind 0 tests whether an Integer is in
 * 0..3, 1 formats a Byte as two lowercase hex digits, 2 appends ".pin" through FileNames, 3 tests
 * for null, 4 returns its input unchanged, and any other kind returns the input only when it is a
 * ResultItem.
 */
package app.animation;

import java.util.Arrays;

import functions.MapEntryFunction;
import results.ResultItem;
import text.FileNames;

public final class ValueConverter implements MapEntryFunction {
    public final int kind;

    public ValueConverter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                return ((Integer) obj) >= 0 && ((Integer) obj) < 4;
            case 1:
                Object[] objArr = {(Byte) obj};
                // Formatter widens a negative Byte by adding 256 for %x, so (byte) -1 becomes "ff"
                // and 10 becomes "0a".
                return String.format("%02x", Arrays.copyOf(objArr, 1));
            case 2:
                return FileNames.appendSuffix((String) obj, ".pin");
            case 3:
                return obj == null;
            case 4:
                return obj;
            default:
                return obj instanceof ResultItem ? (ResultItem) obj : null;
        }
    }
}
