/* Stands in for columnMeasurePolicy under a named type. */
package layout;

public final class Columns {
    private Columns() {
    }

    public static ColumnPolicy measurePolicy(P.c_2 alignment, runtime.ProfileSession composer, int changed) {
        return new q.q_2(q.h_2.a, alignment);
    }
}
