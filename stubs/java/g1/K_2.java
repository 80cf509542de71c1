/* Stands in for the obfuscated androidx.recyclerview.widget.RecyclerView.LayoutManager: how a
 * RecyclerView lines up its items. This one lines them up in a row (HORIZONTAL) or a column
 * (VERTICAL), each item taking its measured size; x is a pending position to scroll to on the next
 * layout (-1 none) with y its offset, z a saved anchor. d0()/c0() save and restore the first
 * visible position, l0() asks for a new layout. */
package g1;

import android.os.Parcelable;
import android.view.View;

public abstract class K_2 {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /** The list this manager lays out, set by setLayoutManager. */
    public b0_2 a;
    public int orientation = VERTICAL;
    public int x = -1;
    public int y;
    public w_2 z;

    /** onSaveInstanceState(): the first visible position and its offset. */
    public Parcelable d0() {
        if (z != null) {
            w_2 copy = new w_2();
            copy.d = z.d;
            copy.e = z.e;
            return copy;
        }
        w_2 state = new w_2();
        if (a != null && a.getChildCount() > 0) {
            View first = a.getChildAt(0);
            state.d = a.positionOf(first);
            state.e = orientation == HORIZONTAL ? first.getLeft() - a.getPaddingLeft() : first.getTop() - a.getPaddingTop();
        }
        return state;
    }

    /** onRestoreInstanceState(state): scrolls back to the saved position on the next layout. */
    public void c0(Parcelable state) {
        if (state instanceof w_2) {
            z = (w_2) state;
            l0();
        }
    }

    /** requestLayout() of the list. */
    public void l0() {
        if (a != null) {
            a.requestLayout();
        }
    }
}
