/* Stands in for RowScope.weight under a named type. */
package layouts;

public final class RowWeights {
    private RowWeights() {
    }

    public static ui.UiModifier weight(P.m_2 modifier, float weight) {
        return q.C_2.a(modifier, weight);
    }
}
