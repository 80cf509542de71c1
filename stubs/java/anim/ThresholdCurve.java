/* Stands in for Compose's FloatSpringSpec under a renamed package: a critically damped spring of
 * the given stiffness that counts as settled once both its distance to the target and its
 * velocity are below the visibility threshold. */
package anim;

public final class ThresholdCurve implements FloatCurve {
    private static final long MAX_NANOS = 60_000_000_000L;
    private static final long STEP_NANOS = 1_000_000L;

    private final float stiffness;
    private final float threshold;

    public ThresholdCurve(float stiffness, float visibilityThreshold) {
        this.stiffness = stiffness;
        this.threshold = visibilityThreshold;
    }

    private double omega() {
        return Math.sqrt(stiffness);
    }

    @Override
    public float valueAt(long playTimeNanos, float initial, float target, float velocity) {
        double t = playTimeNanos / 1e9;
        double w = omega();
        double x0 = initial - target;
        double c2 = velocity + w * x0;
        return (float) (target + (x0 + c2 * t) * Math.exp(-w * t));
    }

    @Override
    public float velocityAt(long playTimeNanos, float initial, float target, float velocity) {
        double t = playTimeNanos / 1e9;
        double w = omega();
        double x0 = initial - target;
        double c2 = velocity + w * x0;
        return (float) ((c2 - w * (x0 + c2 * t)) * Math.exp(-w * t));
    }

    @Override
    public long durationNanos(float initial, float target, float velocity) {
        long t = 0;
        while (t < MAX_NANOS && (Math.abs(valueAt(t, initial, target, velocity) - target) >= threshold
                || Math.abs(velocityAt(t, initial, target, velocity)) >= threshold)) {
            t += STEP_NANOS;
        }
        return t;
    }
}
