/* Stands in for Compose's VectorizedAnimationSpec under a renamed package: an animation of every
 * component of a ValueVector; measureDelta is its duration in nanoseconds, evaluate and
 * evaluateVelocity the value and velocity at a play time, interpolate the velocity at the end. */
package anim;

public interface VectorSpec {
    void dispose();

    long measureDelta(ValueVector initial, ValueVector target, ValueVector velocity);

    ValueVector interpolate(ValueVector initial, ValueVector target, ValueVector velocity);

    ValueVector evaluate(long playTime, ValueVector initial, ValueVector target, ValueVector velocity);

    ValueVector evaluateVelocity(long playTime, ValueVector initial, ValueVector target, ValueVector velocity);
}
