/*
 * Opens the game menu for the stored entry on a long press. In mode 0 it reaches the menu through
 * a GameLibraryView, otherwise through a PendingBundle's owner. It always returns true, so the
 * press is consumed.
 */
package jp.pridanex.emulator;

import android.view.View;

public final class LongClickListener implements android.view.View.OnLongClickListener {
    public final int mode;
    public final Object owner;
    public final GameEntry item;

    public LongClickListener(Object owner, GameEntry item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0:
                ((GameLibraryView) this.owner).showGameMenu(this.item);
                return true;
            default:
                ((PendingBundle) this.owner).owner.showGameMenu(this.item);
                return true;
        }
    }
}
