/* Stands in for the obfuscated androidx.compose.ui.Alignment and its Companion constants used by
 * the code: d TopStart and h Center (box alignments), m Top and o CenterVertically (row
 * alignments), p Start and q CenterHorizontally (column alignments). An alignment is kept as an
 * android.view.Gravity value. */
package P;

import android.view.Gravity;

public final class b_2 {
    public static final b_2 d = new b_2(Gravity.TOP | Gravity.START);
    public static final b_2 h = new b_2(Gravity.CENTER);
    public static final d_2 m = new d_2(Gravity.TOP);
    public static final d_2 o = new d_2(Gravity.CENTER_VERTICAL);
    public static final c_2 p = new c_2(Gravity.START);
    public static final c_2 q = new c_2(Gravity.CENTER_HORIZONTAL);

    public final int gravity;

    public b_2(int gravity) {
        this.gravity = gravity;
    }
}
