/* Stands in for the obfuscated androidx.compose.foundation.layout.RowMeasurePolicy: a row with its
 * arrangement and vertical alignment; the node shows as a horizontal LinearLayout. Also the named
 * row policies. */
package q;

public final class B_2 implements layout.RowPolicy, layouts.RowPolicy {
    public final e_2 arrangement;
    public final P.d_2 alignment;

    public B_2(e_2 arrangement, P.d_2 alignment) {
        this.arrangement = arrangement;
        this.alignment = alignment;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof B_2 && ((B_2) o).arrangement == arrangement && ((B_2) o).alignment == alignment;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(arrangement) * 31 + System.identityHashCode(alignment);
    }
}
