/* Stands in for the obfuscated androidx.compose.foundation.layout.ColumnScopeInstance: a is
 * Modifier.weight(1f) for a child of a column. */
package q;

public final class r_2 {
    private r_2() {
    }

    public static ui.UiModifier a(P.m_2 modifier) {
        return C_2.a(modifier, 1.0F);
    }
}
