/*
 * The games of a library list (kind 0: GameCardView rows with cover, name and menu button) or grid
 * (kind 1: ProfileSlotView tiles). Covers come from the library view's GameIcons.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public final class GameListAdapter extends BaseAdapter {
    public final GameLibraryView host;
    public final List games;
    public final int kind;

    public GameListAdapter(GameLibraryView host, List games, int kind) {
        this.host = host;
        this.games = games;
        this.kind = kind;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it follows the list order rather than identifying
        // the game.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameEntry game = (GameEntry) games.get(position);
        if (kind == 1) {
            // A recycled view is reused only when it is already a tile; any other view is replaced
            // by a new one, and the same rule holds for cards below.
            ProfileSlotView tile = convertView instanceof ProfileSlotView ? (ProfileSlotView) convertView : new ProfileSlotView(host);
            tile.bind(game);
            return tile;
        }
        GameCardView card = convertView instanceof GameCardView ? (GameCardView) convertView : new GameCardView(host);
        card.model = game;
        card.nameLabel.setText(game.name);
        // The placeholder shows the first character of the name, or "?" when the name is empty;
        // for example "Halo" shows "H" until its cover arrives.
        card.placeholderText.setText(game.name.isEmpty() ? "?" : game.name.substring(0, 1));
        // bind tags the image with this game's cache key, so a cover that loads late for an
        // earlier game is not drawn on a recycled card.
        host.gameIcons.bind(game, card.coverImage, card.placeholderText);
        return card;
    }
}
