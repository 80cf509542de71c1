/*
 * Bundles a library view, an index array, an item list and a carousel view; all four references
 * are final and set only in the constructor.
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
}
