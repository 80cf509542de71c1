/*
 * Stands in for the index checks of kotlin's AbstractList (renamed): element index and sub-range
 * checks, done by the JDK's Objects checks.
 */
package util;

import java.util.Objects;

public final class CloseableHelper {
    private CloseableHelper() {
    }

    public static void checkIndex(int index, int size) {
        Objects.checkIndex(index, size);
    }

    public static void checkRange(int fromIndex, int toIndex, int size) {
        Objects.checkFromToIndex(fromIndex, toIndex, size);
    }
}
