/*
 * Stands in for the text paint alpha helper of Compose's text (renamed): a float alpha, unless
 * NaN, is clamped to 0..1 and set as the paint's 0..255 alpha.
 */
package paint;

import android.text.TextPaint;

public final class PaintAlphaHelper {
    private PaintAlphaHelper() {
    }

    public static void apply(TextPaint paint, float alpha) {
        if (!Float.isNaN(alpha)) {
            paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f));
        }
    }
}
