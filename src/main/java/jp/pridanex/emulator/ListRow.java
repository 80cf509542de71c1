/*
 * One row of the compatibility report list: its id (page key or report id), title, subtitle,
 * a count shown at the end, and what a click on it does.
 */
package jp.pridanex.emulator;

public final class ListRow {
    public final String id;
    public final String title;
    public final String subtitle;
    public final String count;
    public final Runnable action;

    public ListRow(String id, String title, String subtitle, String count, Runnable action) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.count = count;
        this.action = action;
    }
}
