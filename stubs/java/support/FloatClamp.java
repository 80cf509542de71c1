/* Stands in for kotlin.ranges' coerceIn for ints under a renamed class. */
package support;

public final class FloatClamp {
    private FloatClamp() {
    }

    public static int coerceIn(int value, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }
}
