/* Stands in for the obfuscated androidx.compose.ui.graphics.GraphicsLayerModifierKt: a(m, block)
 * is graphicsLayer(block); the alpha the block sets becomes the view's alpha. */
package androidx.compose.ui.graphics;

public final class a_2 {
    private a_2() {
    }

    public static ui.UiModifier a(P.m_2 modifier, V1.c_2 block) {
        return ((ui.UiModifier) modifier).then(new P.j_2.El(P.j_2.El.LAYER, null, 0, block, false));
    }
}
