/*
 * Key listener that maps the gamepad A button to an action, and in mode 0 also Enter. The default
 * mode clicks the settings refresh button, and mode 0 runs the selected achievement entry's
 * action. Both modes consume the matching key's down and up events and return false for every
 * other key, so those keys reach other handlers.
 */
package jp.pridanex.emulator;

import android.view.KeyEvent;
import android.view.View;

public final class KeyHandler implements View.OnKeyListener {
    public final int mode;
    public final Object owner;

    public KeyHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = true;
        Object owner = this.owner;
        switch (mode) {
            default -> {
                SettingsNavigator navigator = (SettingsNavigator) owner;
                // Gamepad A (96) on key up triggers the refresh button.
                if (keyCode != 96) {
                    handled = false;
                } else if (event.getAction() == 1 && !event.isCanceled()) {
                    navigator.refreshButton.performClick();
                }
            }
            case 0 -> {
                int rootMode = OfflineAchievementsActivity.ROOT_MODE;
                OfflineAchievementsActivity activity = (OfflineAchievementsActivity) owner;
                // Gamepad A (96) or Enter (66) on key up activates the selected entry.
                if (keyCode == 96 || keyCode == 66) {
                    if (event.getAction() == 1) {
                        int position = activity.trophyList.getSelectedItemPosition();
                        // getSelectedItemPosition is negative when nothing is selected, and the
                        // adapter and count checks keep get within the list; the cast requires the
                        // adapter to be an AchievementsAdapter.
                        if (position >= 0 && activity.trophyList.getAdapter() != null) {
                            if (position < activity.trophyList.getCount()) {
                                ((AchievementItem) ((AchievementsAdapter) activity.trophyList.getAdapter()).achievements.get(position)).action.run();
                            }
                        }
                    }
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }
}
