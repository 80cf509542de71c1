/* Stands in for kotlin.ranges' coerceIn under a renamed class; kotlin-stdlib does the work. */
package bounds;

public final class ClampUtils {
    private ClampUtils() {
    }

    public static float clamp(float value, float min, float max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }

    public static int clampInt(int value, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }
}
