/* Stands in for Compose's FloatAnimationSpec under a renamed package: how one float moves from an
 * initial to a target value with an initial velocity (times in nanoseconds). */
package anim;

public interface FloatCurve {
    long durationNanos(float initial, float target, float velocity);

    float valueAt(long playTimeNanos, float initial, float target, float velocity);

    float velocityAt(long playTimeNanos, float initial, float target, float velocity);
}
