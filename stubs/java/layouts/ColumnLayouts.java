/* Stands in for columnMeasurePolicy under a second named type. */
package layouts;

public final class ColumnLayouts {
    private ColumnLayouts() {
    }

    public static ColumnPolicy columnPolicy(P.c_2 alignment, runtime.ComposerCore composer, int changed) {
        return new q.q_2(q.h_2.a, alignment);
    }
}
