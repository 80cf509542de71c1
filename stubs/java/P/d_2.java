/* Stands in for the obfuscated androidx.compose.ui.Alignment.Vertical: where a row places its
 * children across, kept as an android.view.Gravity value; also the named VerticalAlignment. */
package P;

public final class d_2 implements ui.VerticalAlignment {
    public final int gravity;

    public d_2(int gravity) {
        this.gravity = gravity;
    }
}
