/* Stands in for kotlin.collections' IntArray.fill under a renamed class; the JDK does the work. */
package ListUtils;

import java.util.Arrays;

public final class IntArrays {
    private IntArrays() {
    }

    public static void fill(int[] array, int value) {
        Arrays.fill(array, value);
    }
}
