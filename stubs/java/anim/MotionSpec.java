/* Stands in for Compose's AnimationSpec of a ripple under a renamed package: its duration in
 * milliseconds. */
package anim;

public final class MotionSpec {
    public final int durationMillis;

    public MotionSpec(int durationMillis) {
        this.durationMillis = durationMillis;
    }
}
