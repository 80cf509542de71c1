/* Stands in for Compose's ripple defaults under a renamed package: spec is the default ripple
 * animation (a 15 ms fade). */
package effect;

public final class EffectDefaults {
    public static final anim.MotionSpec spec = new anim.MotionSpec(15);

    private EffectDefaults() {
    }
}
