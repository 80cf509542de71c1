/* Stands in for Compose's VectorizedFloatAnimationSpec under a renamed package: animates each
 * component of a vector with the float curve its source gives for that component. */
package render;

import anim.FloatCurve;
import anim.ValueVector;

/**
 * The duration is the longest of the per-component curve durations, and interpolate returns each
 * component's velocity at that end time, as Compose's vectorized float spec does.
 */
public final class IconReadyTask implements anim.VectorSpec {
    private final app.layout.ComponentHelper curves;

    public IconReadyTask(app.layout.ComponentHelper curves) {
        this.curves = curves;
    }

    @Override
    public void dispose() {
    }

    @Override
    public long measureDelta(ValueVector initial, ValueVector target, ValueVector velocity) {
        long max = 0;
        for (int i = 0; i < initial.size(); i++) {
            max = Math.max(max, curves.getCurve(i).durationNanos(initial.get(i), target.get(i), velocity.get(i)));
        }
        return max;
    }

    @Override
    public ValueVector interpolate(ValueVector initial, ValueVector target, ValueVector velocity) {
        return evaluateVelocity(measureDelta(initial, target, velocity), initial, target, velocity);
    }

    @Override
    public ValueVector evaluate(long playTime, ValueVector initial, ValueVector target, ValueVector velocity) {
        ValueVector out = new ValueVector(initial.size());
        for (int i = 0; i < initial.size(); i++) {
            FloatCurve c = curves.getCurve(i);
            out.set(i, c.valueAt(playTime, initial.get(i), target.get(i), velocity.get(i)));
        }
        return out;
    }

    @Override
    public ValueVector evaluateVelocity(long playTime, ValueVector initial, ValueVector target, ValueVector velocity) {
        ValueVector out = new ValueVector(initial.size());
        for (int i = 0; i < initial.size(); i++) {
            FloatCurve c = curves.getCurve(i);
            out.set(i, c.velocityAt(playTime, initial.get(i), target.get(i), velocity.get(i)));
        }
        return out;
    }
}
