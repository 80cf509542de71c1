/*
 * The controls menu's automatic-behaviour switches (ControlsActivity): kind 0 stores "autoFade"
 * (controls fade while unused), kind 1 "autoHideMenuButton", then the settings are saved.
 */
package jp.pridanex.emulator;

import android.widget.CompoundButton;


public final class AutoSettingListener implements CompoundButton.OnCheckedChangeListener {
    public final ControlsActivity activity;
    public final int kind;

    public AutoSettingListener(ControlsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.preferences.settings.put(kind == 0 ? "autoFade" : "autoHideMenuButton", checked);
        activity.reloadPreferences();
    }
}
