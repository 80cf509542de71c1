/* Stands in for Compose's DrawTransform under a renamed package: translations and scales applied
 * to an android.graphics.Matrix. */
package graphics;

import android.graphics.Matrix;

public final class Transform {
    public final Matrix matrix = new Matrix();

    public void translate(float dx, float dy) {
        matrix.preTranslate(dx, dy);
    }

    public void scale(float sx, float sy) {
        matrix.preScale(sx, sy);
    }
}
