/* Stands in for androidx.collection's array helpers under a renamed package: binarySearch over
 * the first size sorted longs (insertion point as ~index when absent) and fail, which throws. */
package util;

public final class ArrayHelpers {
    private ArrayHelpers() {
    }

    public static int binarySearch(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long v = array[mid];
            if (v < value) {
                lo = mid + 1;
            } else if (v > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
