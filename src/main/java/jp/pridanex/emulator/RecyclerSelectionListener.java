/*
 * Keeps the game library's selection in step with a scrolling list. Every scroll callback
 * refreshes item states. When callback a receives state 0, the view returned by adapter.d is
 * mapped back to its position in items, and that GameEntry is selected.
 */
package jp.pridanex.emulator;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

public final class RecyclerSelectionListener extends g1.N_2 {
    public final GameLibraryView libraryView;
    public final g1.y_2 adapter;
    public final LinearLayoutManager layoutManager;
    public final ArrayList items;

    public RecyclerSelectionListener(GameLibraryView gameLibraryView, g1.y_2 recyclerAdapter, LinearLayoutManager linearLayoutManager, ArrayList arrayList) {
        this.libraryView = gameLibraryView;
        this.adapter = recyclerAdapter;
        this.layoutManager = linearLayoutManager;
        this.items = arrayList;
    }

    @Override
    public final void a(g1.b0_2 recyclerView, int i) {
        View findSnapView;
        // Select the snapped item once scrolling has settled.
        if (i != 0 || (findSnapView = this.adapter.d(this.layoutManager)) == null) {
            return;
        }
        g1.a0_2 childViewHolder = g1.b0_2.J(findSnapView);
        // Stays -1 when the view has no holder or the holder has no owner. That skips selection
        // but still refreshes item states.
        int bindingAdapterPosition = -1;
        if (childViewHolder != null) {
            g1.b0_2 ownerView = childViewHolder.q;
            if (ownerView != null) {
                bindingAdapterPosition = ownerView.H(childViewHolder);
            }
        }
        GameLibraryView gameLibraryView = this.libraryView;
        if (bindingAdapterPosition >= 0) {
            // items must be indexed the same way as the list's positions, or the wrong entry is
            // selected.
            gameLibraryView.select((GameEntry) this.items.get(bindingAdapterPosition));
        }
        gameLibraryView.updateItemStates(recyclerView);
    }

    @Override
    public final void b(g1.b0_2 recyclerView, int i, int i2) {
        this.libraryView.updateItemStates(recyclerView);
    }
}
