/* Stands in for rowMeasurePolicy under a named type. */
package layout;

public final class Rows {
    private Rows() {
    }

    public static RowPolicy measurePolicy(q.e_2 arrangement, ui.VerticalAlignment alignment, runtime.ProfileSession composer, int changed) {
        return new q.B_2(arrangement, (P.d_2) alignment);
    }
}
