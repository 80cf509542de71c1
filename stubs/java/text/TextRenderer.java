/* Stands in for the material Text function under a second named type (A.Z_2.b). */
package text;

public final class TextRenderer {
    private TextRenderer() {
    }

    public static void render(String text, P.m_2 modifier, long color, long fontSize, A0.n_2 fontWeight, long letterSpacing,
            H0.k_2 textAlign, long lineHeight, int overflow, boolean softWrap, int maxLines, int minLines, Object style,
            runtime.ComposerCore composer, int changed, int changed1, int defaults) {
        A.Z_2.b(text, modifier, color, fontSize, fontWeight, letterSpacing, textAlign, lineHeight, overflow, softWrap,
                maxLines, minLines, style, (D.q_2) composer, changed, changed1, defaults);
    }
}
