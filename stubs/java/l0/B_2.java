/* Stands in for the obfuscated androidx.compose.ui.layout.ContentScale: how an image fits its
 * bounds, as an android.widget.ImageView.ScaleType. */
package l0;

import android.widget.ImageView;

public final class B_2 {
    public final ImageView.ScaleType scaleType;

    public B_2(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
