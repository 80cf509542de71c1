/* Stands in for the obfuscated androidx.compose.ui.graphics.LinearGradient brush: colours (boxed
 * W.n_2) from start to end (offsets packed as two floats); a background with it shows as a
 * top-to-bottom GradientDrawable. */
package W;

import java.util.List;

public final class v_2 {
    final List colors;
    final long start;
    final long end;

    public v_2(List colors, long start, long end) {
        this.colors = colors;
        this.start = start;
        this.end = end;
    }

    /** The colours as ARGB ints. */
    public int[] argbs() {
        int[] out = new int[colors.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (int) (((n_2) colors.get(i)).a >>> 32);
        }
        return out;
    }
}
