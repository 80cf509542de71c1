/* Stands in for the obfuscated androidx.compose.foundation.layout.Arrangement (Horizontal and
 * Vertical): how a row or column places its children along its axis, kept as the gap between
 * neighbours in dp (0 for Start/Top). */
package q;

public class e_2 {
    public final float spacing;

    public e_2(float spacing) {
        this.spacing = spacing;
    }
}
