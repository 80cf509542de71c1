/*
 * A game-sources scan's listener: as a progress sink it shows the folder being read (throttled
 * to one update every 250 ms), and as the scan's result consumer it adds the games found to the
 * library and redraws the sources list.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class DirectoryScanListener implements NetplayMessageSink, ResultConsumer {
    public final GameSourcesActivity activity;

    public DirectoryScanListener(GameSourcesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void deliver(long value, String folderName) {
        GameSourcesActivity.postThrottledUpdate(activity, folderName);
    }

    @Override
    public void accept(Object games) {
        if (games instanceof List && !((List) games).isEmpty()) {
            new GameLibrary(activity, 3).addGames((List<GameEntry>) games, false);
        }
        activity.refreshList();
    }
}
