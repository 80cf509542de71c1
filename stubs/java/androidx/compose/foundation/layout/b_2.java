/* Stands in for the obfuscated androidx.compose.foundation.layout.PaddingKt and OffsetKt: a(m, y)
 * offset by y, b(m, all) padding, c(m, horizontal, vertical) padding, d(start, top, defaults)
 * padding of the empty modifier with end and bottom 0. Values are in dp. */
package androidx.compose.foundation.layout;

import P.j_2;

public final class b_2 {
    private b_2() {
    }

    private static ui.UiModifier padding(P.m_2 modifier, float start, float top, float end, float bottom) {
        return ((ui.UiModifier) modifier).then(new j_2.El(j_2.El.PADDING, new float[]{start, top, end, bottom}, 0, null, false));
    }

    public static ui.UiModifier a(P.m_2 modifier, float y) {
        return ((ui.UiModifier) modifier).then(new j_2.El(j_2.El.OFFSET, new float[]{0, y}, 0, null, false));
    }

    public static ui.UiModifier b(P.m_2 modifier, float all) {
        return padding(modifier, all, all, all, all);
    }

    public static ui.UiModifier c(P.m_2 modifier, float horizontal, float vertical) {
        return padding(modifier, horizontal, vertical, horizontal, vertical);
    }

    /** padding$default on Modifier: bit 0 of defaults leaves start at 0, bit 1 top. */
    public static ui.UiModifier d(float start, float top, int defaults) {
        return padding(j_2.a, (defaults & 1) != 0 ? 0 : start, (defaults & 2) != 0 ? 0 : top, 0, 0);
    }
}
