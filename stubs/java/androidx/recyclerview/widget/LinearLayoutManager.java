/*
 * Stands in for androidx.recyclerview.widget.LinearLayoutManager (from the RecyclerView AAR): the
 * layout manager that lines items up in a column (vertical, as its one-argument constructor
 * makes it). The layout itself is the obfuscated LayoutManager's (g1.K_2), which the RecyclerView
 * stand-in (g1.b0_2) uses.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends g1.K_2 {
    public LinearLayoutManager(Context context) {
        orientation = VERTICAL;
    }
}
