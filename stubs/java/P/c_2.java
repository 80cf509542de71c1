/* Stands in for the obfuscated androidx.compose.ui.Alignment.Horizontal: where a column places
 * its children across, kept as an android.view.Gravity value. */
package P;

public final class c_2 {
    public final int gravity;

    public c_2(int gravity) {
        this.gravity = gravity;
    }
}
