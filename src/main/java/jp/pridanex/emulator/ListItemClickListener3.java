/*
 * One item-click listener is shared by three list screens; kind decides which activity the stored
 * reference is cast to and how the tapped position is used.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.AdapterView;

public final class ListItemClickListener3 implements AdapterView.OnItemClickListener {
    public final int kind;
    public final TvAwareActivity activity;

    public ListItemClickListener3(TvAwareActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                CompatibilityActivity compatibilityActivity = (CompatibilityActivity) activity;
                // Clicks are ignored while the screen is loading or applying, and for positions
                // outside rows.
                if (compatibilityActivity.loading || compatibilityActivity.busy) {
                    return;
                }
                if (position < 0 || position >= compatibilityActivity.reportRows.size()) {
                    return;
                }
                // The selection is recorded and rendered before the row's own action runs.
                compatibilityActivity.selection = ((ListRow) compatibilityActivity.reportRows.get(position)).id;
                compatibilityActivity.selectionChanged = true;
                compatibilityActivity.refreshSidebarMenu();
                ((ListRow) compatibilityActivity.reportRows.get(position)).action.run();
                break;
            case 1:
                ControllerShortcutsActivity controllerShortcutsActivity = (ControllerShortcutsActivity) activity;
                if (controllerShortcutsActivity.busy) {
                    return;
                }
                if (controllerShortcutsActivity.lookup == null) {
                    return;
                }
                // position indexes OverlayToggle.values() directly, so the list must follow the
                // enum's declaration order.
                controllerShortcutsActivity.showActions(OverlayToggle.values()[position]);
                break;
            default:
                // The achievement row at the tapped position runs its own action.
                AchievementsAdapter achievementsAdapter = (AchievementsAdapter) ((OfflineAchievementsActivity) activity).trophyList.getAdapter();
                ((AchievementItem) achievementsAdapter.achievements.get(position)).action.run();
                break;
        }
    }
}
