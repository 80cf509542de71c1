/*
 * Opens the clicked game through the library view's navigator, looking the entry up by position in
 * the list given at construction. Both modes run the same code.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/// Opens the game entry at the clicked position of the displayed list.

public final class ListItemClickListener2 implements AdapterView.OnItemClickListener {
    public final int mode;
    public final GameLibraryView owner;
    public final ArrayList<GameEntry> items;

    /**
     * Only a reference to the list is stored, so it must stay in step with the adapter's rows. A
     * position past its end throws IndexOutOfBoundsException.
     */
    public ListItemClickListener2(GameLibraryView owner, ArrayList<GameEntry> items, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView view, View rowView, int position, long id) {
        switch (this.mode) {
            case 0 -> {
                GameLibraryView owner = this.owner;
                GameEntry entry = this.items.get(position);
                owner.settingsManager.launchGame(entry);
                return;
            }
            default -> {
                GameLibraryView owner = this.owner;
                GameEntry entry = this.items.get(position);
                owner.settingsManager.launchGame(entry);
                return;
            }
        }
    }
}
