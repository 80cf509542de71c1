/*
 * Saves a switch's new checked state right away to one of two preference files. Which one is
 * chosen by the flag fixed at construction.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.widget.CompoundButton;

public final class PreferenceToggleListener
implements CompoundButton.OnCheckedChangeListener {
    public final SettingsNavigator owner;
    public final boolean fastSplashMode;

    public PreferenceToggleListener(SettingsNavigator quickSettingsPanel, boolean bl) {
        this.owner = quickSettingsPanel;
        this.fastSplashMode = bl;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        Context context = this.owner.activity;
        boolean bl2 = this.fastSplashMode;
        // True writes "fast_splash" in the startup preferences; false writes "touch_controls" in
        // the Android settings preferences. apply() writes in the background without blocking the
        // UI.
        if (bl2) {
            context.getSharedPreferences("x360_mobile_startup", 0).edit().putBoolean("fast_splash", bl).apply();
            return;
        }
        context.getSharedPreferences("android_settings", 0).edit().putBoolean("touch_controls", bl).apply();
    }
}
