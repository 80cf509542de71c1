/* Stands in for the obfuscated androidx.compose.ui.unit.Dp value class: d is the value in dp;
 * compared by value. */
package I0;

public final class f_2 implements Comparable<f_2> {
    public final float d;

    public f_2(float value) {
        this.d = value;
    }

    @Override
    public int compareTo(f_2 other) {
        return Float.compare(d, other.d);
    }
}
