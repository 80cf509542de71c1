/*
 * Handles item clicks for the game settings screen. Mode 0 opens the edit dialog for the tapped
 * row of the filtered settings list. Any other mode treats the position as a category index and
 * refilters the list.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.AdapterView;

public final class GameSettingsItemListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final GameSettingsActivity activity;

    public GameSettingsItemListener(GameSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.mode) {
            case 0:
                GameSettingsActivity gameSettingsActivity = this.activity;
                // Clicks are ignored while the activity is busy, so no dialog opens over
                // unfinished work.
                if (gameSettingsActivity.busy) {
                    return;
                }
                // The position indexes filteredSettings, not the full list, so it stays right
                // after filtering.
                gameSettingsActivity.showSettingDialog((String[]) gameSettingsActivity.filteredSettings.get(position));
                return;
            default:
                GameSettingsActivity gameSettingsActivity2 = this.activity;
                // The index has to be stored before filterSettings runs, since filtering reads
                // categoryIndex.
                gameSettingsActivity2.categoryIndex = position;
                gameSettingsActivity2.filterSettings();
                return;
        }
    }
}
