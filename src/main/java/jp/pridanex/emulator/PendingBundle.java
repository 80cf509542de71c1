/*
 * Bundles a library view, an index array, an item list and a carousel view; all four references
 * are final and set only in the constructor. As the carousel's adapter it shows the items as
 * library tiles, each as wide as the shared one-element width array says.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;

public final class PendingBundle extends g1.C_2 {
    public final GameLibraryView owner;
    public final int[] indices;
    public final ArrayList items;
    public final CarouselRecyclerView callback;

    public PendingBundle(GameLibraryView owner, int[] indices, ArrayList items, CarouselRecyclerView callback) {
        super();
        this.owner = owner;
        this.indices = indices;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Each cover is a library tile as wide as the carousel's current item width (indices[0]). */
    @Override
    public g1.a0_2 onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        ProfileSlotView tile = new ProfileSlotView(owner);
        tile.setLayoutParams(new g1.b0_2.LayoutParams(indices[0], android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        return new ShellViewHolder(tile);
    }

    /** A click selects the game (or launches it when already selected); a long click opens its menu. */
    @Override
    public void onBindViewHolder(g1.a0_2 holder, int position) {
        GameEntry game = (GameEntry) items.get(position);
        ProfileSlotView tile = (ProfileSlotView) holder.itemView;
        tile.getLayoutParams().width = indices[0];
        tile.bind(game);
        tile.setOnClickListener(new ClickHandler(this, game, callback, position));
        tile.setOnLongClickListener(new LongClickListener(this, game, 1));
    }
}
