package jp.pridanex.emulator;

/* package */ final class QuickGameSettings {
    // Get the screen mode preference string for a specific game.
    public static native String screenModeNative(long titleId);

    // Set the screen mode preference for a specific game.
    public static native boolean setScreenModeNative(long titleId, int mode, String ratio);

    // Apply a tool-list action directly to a given game's settings.
    public static native boolean applyToolNative(long titleId, int action, int egp);
}
