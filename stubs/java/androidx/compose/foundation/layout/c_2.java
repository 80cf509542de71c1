/* Stands in for the obfuscated androidx.compose.foundation.layout.SizeKt: a fillMaxWidth, b
 * fillMaxHeight, c fillMaxSize; a(m, h) height, b(m, h) defaultMinSize of the height, d(m, s)
 * size, e(m, w, h) size, f(w) width, g(m, w) widthIn(max). Sizes are in dp. */
package androidx.compose.foundation.layout;

import P.j_2;

public final class c_2 {
    public static final FillElement a = new FillElement(true, false);
    public static final FillElement b = new FillElement(false, true);
    public static final FillElement c = new FillElement(true, true);

    private c_2() {
    }

    private static ui.UiModifier with(P.m_2 modifier, int kind, float value) {
        return ((ui.UiModifier) modifier).then(new j_2.El(kind, new float[]{value}, 0, null, false));
    }

    public static ui.UiModifier a(P.m_2 modifier, float height) {
        return with(modifier, j_2.El.HEIGHT, height);
    }

    public static ui.UiModifier b(P.m_2 modifier, float minHeight) {
        return with(modifier, j_2.El.MIN_HEIGHT, minHeight);
    }

    public static ui.UiModifier d(P.m_2 modifier, float size) {
        return e(modifier, size, size);
    }

    public static ui.UiModifier e(P.m_2 modifier, float width, float height) {
        return with(with(modifier, j_2.El.WIDTH, width), j_2.El.HEIGHT, height);
    }

    public static ui.UiModifier f(float width) {
        return with(j_2.a, j_2.El.WIDTH, width);
    }

    public static ui.UiModifier g(P.m_2 modifier, float maxWidth) {
        return with(modifier, j_2.El.MAX_WIDTH, maxWidth);
    }
}
