/* Stands in for the obfuscated androidx.recyclerview.widget.RecyclerView.Adapter: what a
 * RecyclerView (g1.b0_2) shows: how many items, how to make a holder for a view type, and how to
 * fill a holder for a position. notifyDataSetChanged() has the list bind its items again. */
package g1;

import android.view.ViewGroup;

public abstract class C_2 {
    b0_2 attachedList;

    protected C_2() {
    }

    public abstract int getItemCount();

    public abstract a0_2 onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(a0_2 holder, int position);

    public int getItemViewType(int position) {
        return 0;
    }

    public final void notifyDataSetChanged() {
        if (attachedList != null) {
            attachedList.rebindAll();
        }
    }
}
