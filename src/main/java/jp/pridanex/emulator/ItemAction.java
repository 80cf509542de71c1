/*
 * One choice on a step of the first-run setup: its key, label, the detail line under it, the
 * name of its icon, whether it is the current choice (drawn with a check) and what choosing it
 * does.
 */
package jp.pridanex.emulator;

public final class ItemAction {
    public final String key;
    public final String label;
    public final String detail;
    public final String iconName;
    public final boolean checked;
    public final Runnable action;

    public ItemAction(String key, String label, String detail, String iconName, boolean checked, Runnable action) {
        this.key = key;
        this.label = label;
        this.detail = detail == null ? "" : detail;
        this.iconName = iconName == null ? "" : iconName;
        this.checked = checked;
        this.action = action;
    }
}
