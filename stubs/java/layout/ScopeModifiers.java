/* Stands in for ColumnScope.weight(1f) under a named type: the child takes the column's free
 * height. */
package layout;

public final class ScopeModifiers {
    private ScopeModifiers() {
    }

    public static ui.UiModifier modify(P.m_2 modifier) {
        return q.r_2.a(modifier);
    }
}
