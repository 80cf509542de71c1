/*
 * A folder row of the game-info screen (content, saves, patches, stats): opens that page of the
 * tools screen for this game's title.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.view.View;

public final class GameKeyClickListener implements View.OnClickListener {
    public final GameInfoActivity activity;
    public final GameEntry game;
    public final String page;
    public final int kind;

    public GameKeyClickListener(GameInfoActivity activity, GameEntry game, String page, int kind) {
        this.activity = activity;
        this.game = game;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, ToolsActivity.class)
                .putExtra("page", page).putExtra("title_id", game.titleId));
    }
}
