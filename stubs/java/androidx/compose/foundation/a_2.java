/* Stands in for the obfuscated androidx.compose.foundation BackgroundKt, ClickableKt and ScrollKt:
 * a(m, brush) and b(m, colour, shape) background (a solid fill, or a gradient drawable for a
 * linear gradient brush), c(m, interactions, indication, enabled, onClick) clickable (a click
 * listener and focus on the view), g(...) horizontalScroll (no plain-view counterpart needed: the
 * element stays inert). */
package androidx.compose.foundation;

import P.j_2;

public final class a_2 {
    private a_2() {
    }

    public static ui.UiModifier a(P.m_2 modifier, W.v_2 brush) {
        return ((ui.UiModifier) modifier).then(new j_2.El(j_2.El.BACKGROUND, null, 0, brush, false));
    }

    public static ui.UiModifier b(P.m_2 modifier, long color, A0.a_2 shape) {
        return ((ui.UiModifier) modifier).then(new j_2.El(j_2.El.BACKGROUND, null, color, null, false));
    }

    public static ui.UiModifier c(P.m_2 modifier, o.i_2 interactionSource, m.W_2 indication, boolean enabled, V1.a_2 onClick) {
        return ((ui.UiModifier) modifier).then(new j_2.El(j_2.El.CLICK, null, 0, onClick, enabled));
    }

    public static ui.UiModifier g(P.m_2 modifier, scroll.ScrollPosition state, gestures.Axis orientation, boolean enabled,
            Object flingBehavior, o.i_2 interactionSource, boolean reverseScrolling, Object overscroll) {
        return ((ui.UiModifier) modifier).then(new j_2.El(j_2.El.INERT, null, 0, state, false));
    }
}
