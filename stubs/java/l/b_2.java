/* Stands in for the obfuscated androidx.compose.animation.core.Animatable of a Float: a value that
 * animations move towards targets; c() is its current value. Like Compose state, reading it in a
 * composition and changing it later makes that composition run again (see D.q_2). */
package l;

public final class b_2 {
    public volatile Object value;

    public b_2(Object initialValue) {
        this.value = initialValue;
    }

    /** getValue(). */
    public Object c() {
        D.q_2.read(this);
        return value;
    }

    /** animateTo(target, spec) as the splash calls it: this stand-in has no animation, so the
     * value goes straight to the target. */
    public static void b(b_2 animatable, Object target, I_2 spec) {
        Object old = animatable.value;
        animatable.value = target;
        if (!java.util.Objects.equals(old, target)) {
            D.q_2.write(animatable);
        }
    }
}
