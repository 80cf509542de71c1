/* Stands in for the obfuscated androidx.compose.ui.ComposedModifierKt: b(composer, modifier) is
 * materializeModifier, which runs the factories of composed modifiers (each in its own group) and
 * returns the modifier made only of plain elements. */
package P;

public final class o_2 {
    private o_2() {
    }

    public static ui.UiModifier b(D.q_2 composer, m_2 modifier) {
        java.util.List<j_2.El> elements = j_2.elements(modifier);
        boolean composed = false;
        for (j_2.El e : elements) {
            composed |= e.kind == j_2.El.COMPOSED;
        }
        if (!composed) {
            return modifier == null ? j_2.a : (ui.UiModifier) modifier;
        }
        ui.UiModifier result = j_2.a;
        for (j_2.El e : elements) {
            if (e.kind == j_2.El.COMPOSED) {
                composer.S(1219399079);
                m_2 made = (m_2) ((V1.f_2) e.value).e(j_2.a, composer, 0);
                composer.p(false);
                result = result.then(b(composer, made));
            } else {
                result = result.then(e);
            }
        }
        return result;
    }
}
