/* Stands in for the obfuscated androidx.compose.foundation.layout.RowScopeInstance: a is
 * Modifier.weight(weight) for a child of a row. */
package q;

public final class C_2 {
    private C_2() {
    }

    public static ui.UiModifier a(P.m_2 modifier, float weight) {
        return ((ui.UiModifier) modifier).then(new P.j_2.El(P.j_2.El.WEIGHT, new float[]{weight}, 0, null, false));
    }
}
