/* Stands in for the obfuscated androidx.compose.ui.layout.ContentScale.Companion: a is Fit. */
package l0;

import android.widget.ImageView;

public final class h_2 {
    public static final B_2 a = new B_2(ImageView.ScaleType.FIT_CENTER);

    private h_2() {
    }
}
