/* Stands in for the obfuscated androidx.compose.foundation.layout.ColumnMeasurePolicy: a column
 * with its arrangement and horizontal alignment; the node shows as a vertical LinearLayout. Also
 * the named column policies. */
package q;

public final class q_2 implements layout.ColumnPolicy, layouts.ColumnPolicy {
    public final e_2 arrangement;
    public final P.c_2 alignment;

    public q_2(e_2 arrangement, P.c_2 alignment) {
        this.arrangement = arrangement;
        this.alignment = alignment;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof q_2 && ((q_2) o).arrangement == arrangement && ((q_2) o).alignment == alignment;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(arrangement) * 31 + System.identityHashCode(alignment);
    }
}
