/*
 * Opens the game menu for the long-pressed entry. Every mode does the same thing: it looks up the
 * GameEntry at the row position in the given list. Returning true consumes the long press.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
    public final int mode;
    public final GameLibraryView owner;
    public final ArrayList items;

    public ItemLongClickHandler(GameLibraryView owner, ArrayList items, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        switch (mode) {
            case 0:
                GameEntry game = (GameEntry) this.items.get(position);
                this.owner.showGameMenu(game);
                return true;
        }
        GameEntry game2 = (GameEntry) this.items.get(position);
        this.owner.showGameMenu(game2);
        return true;
    }
}
