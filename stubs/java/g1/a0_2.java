/* Stands in for the obfuscated androidx.recyclerview.widget.RecyclerView.ViewHolder: one item view
 * of a list (itemView) and the list that shows it (q), with its adapter position. */
package g1;

import android.view.View;

public abstract class a0_2 {
    public final View itemView;
    /** The RecyclerView the holder is bound in, null while unbound. */
    public b0_2 q;
    int position = -1;

    public a0_2(View itemView) {
        if (itemView == null) {
            throw new IllegalArgumentException("itemView may not be null");
        }
        this.itemView = itemView;
    }
}
