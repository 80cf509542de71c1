/*
 * Enumerates overlay toggles, each pairing a string key with a label resource id.
 */
package jp.pridanex.emulator;

public enum OverlayToggle {
    MENU("menu", 2131559261),
    PAUSE("pause", 2131559262),
    SCREEN_MODE("screen_mode", 2131559263),
    INTERPOLATION("interpolation", 2131559260),
    VIBRATION("vibration", 2131559266),
    SCREENSHOT("screenshot", 2131559264),
    HUD("hud", 2131559259),
    TOUCH_CONTROLS("touch_controls", 2131559265);

    public final String key;
    public final int labelResId;

    OverlayToggle(String str, int i2) {
        this.key = str;
        this.labelResId = i2;
    }

    /**
     * Scans values() in declaration order and returns the constant whose key equals the argument,
     * or null for an unknown or null key.
     */
    public static OverlayToggle fromKey(String key) {
        for (OverlayToggle overlayToggle : values()) {
            if (overlayToggle.key.equals(key)) {
                return overlayToggle;
            }
        }
        return null;
    }
}
