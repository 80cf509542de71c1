/* Stands in for androidx.compose.foundation.ScrollingLayoutElement, the layout part of a scroll
 * modifier; in plain views it needs no counterpart and stays inert. */
package androidx.compose.foundation;

public final class ScrollingLayoutElement extends P.j_2.El {
    public ScrollingLayoutElement(scroll.ScrollPosition state) {
        super(INERT, null, 0, state, false);
    }
}
