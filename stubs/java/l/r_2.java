/* Stands in for the obfuscated androidx.compose.animation.core.CubicBezierEasing; a is
 * FastOutSlowInEasing (0.4, 0, 0.2, 1), the default easing of a tween. b(fraction) maps linear time
 * to progress. */
package l;

public final class r_2 {
    public static final r_2 a = new r_2(0.4f, 0.0f, 0.2f, 1.0f);

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public r_2(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /** transform(fraction): the curve's y at the x equal to fraction (found by bisection). */
    public float b(float fraction) {
        if (fraction <= 0f || fraction >= 1f) {
            return fraction;
        }
        float low = 0f;
        float high = 1f;
        float t = fraction;
        for (int i = 0; i < 32; i++) {
            t = (low + high) / 2f;
            float x = bezier(x1, x2, t);
            if (Math.abs(x - fraction) < 1e-5f) {
                break;
            }
            if (x < fraction) {
                low = t;
            } else {
                high = t;
            }
        }
        return bezier(y1, y2, t);
    }

    private static float bezier(float p1, float p2, float t) {
        float u = 1f - t;
        return 3f * p1 * u * u * t + 3f * p2 * u * t * t + t * t * t;
    }
}
