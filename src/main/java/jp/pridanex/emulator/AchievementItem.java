/*
 * One row of the offline achievements browser: its key (profile id, title id or achievement id),
 * title and subtitle, the icon image bytes from the profile file (null for none) and what
 * choosing the row does.
 */
package jp.pridanex.emulator;

public final class AchievementItem {
    public final String key;
    public final String title;
    public final String subtitle;
    public final byte[] iconBytes;
    public final Runnable action;

    public AchievementItem(String key, String title, String subtitle, byte[] iconBytes, Runnable action) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.iconBytes = iconBytes;
        this.action = action;
    }
}
