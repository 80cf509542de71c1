/*
 * The game-info screen's file row: shows the folder that holds the game file in the files app
 * (FilesActivity explains when that is not possible, e.g. for a document picked through SAF).
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.view.View;

import java.io.File;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final GameInfoActivity activity;
    public final View view;

    public ViewClickListener(int kind, GameInfoActivity activity, View view) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        GameEntry game = activity.selectedGame;
        if (game == null) return;
        File parent = new File(game.path).getParentFile();
        activity.startActivity(new Intent(activity, FilesActivity.class)
                .putExtra("path", parent == null ? game.path : parent.getPath()));
    }
}
