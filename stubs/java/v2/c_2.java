/* Stands in for an obfuscated class into which the shrinker merged kotlin.ranges.RangesKt (coerceIn
 * for floats and ints, m and n) and Compose's painterResource (E). */
package v2;

import kotlin.ranges.RangesKt;

public final class c_2 {
    private c_2() {
    }

    /** coerceIn(min, max) for floats; IllegalArgumentException when max < min. */
    public static float m(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** coerceIn(min, max) for ints; IllegalArgumentException when max < min. */
    public static int n(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /** painterResource(id) of Compose: the painter of a drawable resource. */
    public static a0.b_2 E(int id, D.q_2 composer) {
        return painter.FloatClamp.painterFor(id, composer);
    }
}
