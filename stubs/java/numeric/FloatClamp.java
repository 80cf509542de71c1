/* Stands in for kotlin.ranges' coerceIn for floats under a renamed class. */
package numeric;

public final class FloatClamp {
    private FloatClamp() {
    }

    public static float clamp(float value, float min, float max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }
}
