/* Stands in for rowMeasurePolicy under a second named type. */
package layouts;

public final class RowLayouts {
    private RowLayouts() {
    }

    public static RowPolicy rowPolicy(q.e_2 arrangement, ui.VerticalAlignment alignment, runtime.ComposerCore composer, int changed) {
        return new q.B_2(arrangement, (P.d_2) alignment);
    }
}
