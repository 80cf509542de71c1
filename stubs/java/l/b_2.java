/* Stands in for the obfuscated androidx.compose.animation.core.Animatable of a Float: a value that
 * animations move towards targets; c() is its current value. */
package l;

public final class b_2 {
    public volatile Object value;

    public b_2(Object initialValue) {
        this.value = initialValue;
    }

    /** getValue(). */
    public Object c() {
        return value;
    }
}
