/*
 * Moves the library selection on D-pad keys. Mode 0 serves the carousel, moving left or right by
 * one. Every other mode serves the grid, where only right moves. Both modes clamp the new index to
 * the list and pass the chosen GameEntry to host.select.
 */
package jp.pridanex.emulator;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class GameListKeyListener implements View.OnKeyListener {
    public final int mode;
    public final GameLibraryView host;
    public final ViewGroup navigator;
    public final ArrayList items;

    public GameListKeyListener(GameLibraryView host, ViewGroup navigator, ArrayList items, int mode) {
        this.mode = mode;
        this.host = host;
        this.navigator = navigator;
        this.items = items;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
    
        case 0: {
    // Left and right are consumed on both press and release, but only the press moves the
    // selection.
    if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false;
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
        host.preferredFocus = (CarouselRecyclerView) navigator;
        ArrayList<GameEntry> games = items;
        // The index is clamped to the list. At index 0 a left press stays at 0, and on the last
        // item a right press stays there. If the selected game is not in the list, indexOf gives
        // -1, so right goes to 0 and left clamps to 0.
        int next = Math.max(0, Math.min(games.size() - 1, games.indexOf(host.selectedGame)
                + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1)));
        host.select(games.get(next));
        ((CarouselRecyclerView) navigator).d0(next);
    }
    return true;
}
        default: {
    if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false;
    // Cancelled presses are consumed without moving.
    if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled()) {
        int current = ((AdaptiveGridView) navigator).getSelectedItemPosition();
        // With no grid selection (-1), the first item is chosen. On the last item, the selection
        // stays put.
        int next = Math.min(items.size() - 1, current >= 0 ? current + 1 : 0);
        ((AdaptiveGridView) navigator).setSelection(next);
        host.select((GameEntry) items.get(next));
    }
    return true;
}
        }
    }
}
