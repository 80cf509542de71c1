/*
 * Shared checked-change listener whose kind picks the target. Kind 0 saves touch_controls to a
 * SharedPreferences. Kind 1 switches a GameSettingsActivity's advanced mode and refilters its
 * settings. Any other value saves automatic in a PatchesActivity's store.
 */
package jp.pridanex.emulator;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final Object target;

    public CheckedChangeListener2(int i2, Object obj) {
        this.kind = i2;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i2 = this.kind;
        Object obj = this.target;
        // The target must be the type its kind expects, or the cast throws ClassCastException.
        switch (i2) {
            case 0:
                int i3 = ControlsActivity.DEFAULT_SLOT;
                ((SharedPreferences) obj).edit().putBoolean("touch_controls", z).apply();
                return;
            case 1:
                GameSettingsActivity gameSettingsActivity = (GameSettingsActivity) obj;
                gameSettingsActivity.advancedMode = z;
                gameSettingsActivity.filterSettings();
                return;
            default:
                ((PatchesActivity) obj).store.prefs.edit().putBoolean("automatic", z).apply();
                return;
        }
    }
}
