/* Stands in for the obfuscated androidx.compose.foundation.layout.BoxWithConstraintsScope: the
 * size the box was given, in dp; a() is maxHeight and b() maxWidth. box() is BoxWithConstraints
 * itself: a FrameLayout whose content is composed with its current size, and composed again when
 * the size changes. */
package q;

import android.content.Context;
import android.widget.FrameLayout;

public final class o_2 {
    final float width;
    final float height;

    public o_2(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float a() {
        return height;
    }

    public float b() {
        return width;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof o_2 && ((o_2) o).width == width && ((o_2) o).height == height;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(width) * 31 + Float.hashCode(height);
    }

    /** BoxWithConstraints(modifier, contentAlignment, content). */
    public static void box(P.m_2 modifier, P.b_2 alignment, L.e_2 content, D.q_2 composer) {
        n0.e_2.Node node = composer.container(1781813501, modifier, SizeFrame::new, view -> (FrameLayout) view);
        node.policy = new l0.y_2(alignment == null ? P.b_2.d : alignment);
        SizeFrame frame = (SizeFrame) node.view();
        frame.composer = composer;
        float density = frame.getResources().getDisplayMetrics().density;
        content.e(new o_2(frame.getWidth() / density, frame.getHeight() / density), composer, 0);
        composer.p(true);
    }

    static final class SizeFrame extends n0.e_2.FillFrame {
        D.q_2 composer;

        SizeFrame(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (composer != null) {
                composer.invalidate();
            }
        }
    }
}
