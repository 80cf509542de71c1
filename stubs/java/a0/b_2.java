/* Stands in for the obfuscated androidx.compose.ui.graphics.painter.Painter of painterResource:
 * the drawable resource it paints. */
package a0;

public class b_2 {
    public final int resId;

    public b_2(int resId) {
        this.resId = resId;
    }
}
