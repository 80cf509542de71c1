/* Stands in for the Image composable under a named type: an ImageView showing the painter's
 * drawable, with its content description, content scale and (unless defaulted) alpha. */
package painter;

import android.widget.ImageView;

public final class ListUtil {
    private ListUtil() {
    }

    public static void image(a0.b_2 painter, String contentDescription, P.m_2 modifier, Object alignment,
            l0.B_2 contentScale, float alpha, runtime.ComposerCore composer, int changed, int defaults) {
        ImageView view = (ImageView) ((D.q_2) composer).leaf(1142754848, modifier, ImageView::new);
        view.setImageResource(painter.resId);
        view.setContentDescription(contentDescription);
        view.setScaleType(contentScale != null ? contentScale.scaleType : ImageView.ScaleType.FIT_CENTER);
        view.setImageAlpha((defaults & 32) != 0 ? 255 : Math.round(alpha * 255));
    }
}
