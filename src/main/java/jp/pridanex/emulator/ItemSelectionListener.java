/*
 * Turns selection changes in a game library grid or list into calls to the owning
 * GameLibraryView's select. The kind given at construction decides whether the view is cast to
 * AdaptiveGridView (0) or ListView (any other value). A view that doesn't match its kind fails
 * with ClassCastException.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final jp.pridanex.emulator.GameLibraryView owner;
    public final AbsListView view;
    public final ArrayList items;

    public ItemSelectionListener(jp.pridanex.emulator.GameLibraryView owner, AbsListView view, ArrayList items, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.items = items;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                AdaptiveGridView gridView = (AdaptiveGridView) this.view;
                // Selection events in touch mode are ignored, so only key or controller focus
                // moves select a game.
                if (gridView.isInTouchMode()) return;
                // position indexes items directly, so items must hold the adapter's entries in the
                // same order.
                jp.pridanex.emulator.GameEntry game = (jp.pridanex.emulator.GameEntry) this.items.get(position);
                owner.select(game);
                return;
            default:
                ListView listView = (ListView) this.view;
                if (listView.isInTouchMode()) return;
                jp.pridanex.emulator.GameEntry entry = (jp.pridanex.emulator.GameEntry) this.items.get(position);
                owner.select(entry);
                return;
        }
    }

    private final void resetSelection(AdapterView parent) {
    }

    private final void clearSelection(AdapterView parent) {
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        int currentKind = this.kind;
    }
}
