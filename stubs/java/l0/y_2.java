/* Stands in for the obfuscated androidx.compose.ui.layout.MeasurePolicy, here the box policy: a
 * box placing its children by the alignment; the node shows as a FrameLayout. Also the named
 * box policy (LayoutPolicy). */
package l0;

public final class y_2 implements measure.LayoutPolicy {
    public final P.b_2 alignment;

    public y_2(P.b_2 alignment) {
        this.alignment = alignment;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof y_2 && ((y_2) o).alignment == alignment;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(alignment);
    }
}
