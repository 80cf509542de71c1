/*
 * Applies a prepared item list to a SidebarLayout later, but only if the sidebar has not moved on.
 * The stamp must still equal updateSerial, the view must be attached, and the tag must match
 * currentTag, with Objects.equals allowing null tags. Otherwise the stale update is dropped.
 */
package jp.pridanex.emulator;

import java.util.Objects;

public final class DialogRefreshTask implements Runnable {

    public final SidebarLayout dialog;
    public final long stamp;
    public final String tag;
    public final int[] iconIds;
    public final String[] labels;
    public final Runnable[] actions;
    public final boolean[] checked;

    public DialogRefreshTask(SidebarLayout dialog, long stamp, String tag, int[] iconIds, String[] labels, Runnable[] actions, boolean[] checked) {
        this.dialog = dialog;
        this.stamp = stamp;
        this.tag = tag;
        this.iconIds = iconIds;
        this.labels = labels;
        this.actions = actions;
        this.checked = checked;
    }

    @Override
    public final void run() {
        SidebarLayout dialog = this.dialog;
        if (this.stamp == dialog.updateSerial &&
            dialog.isAttachedToWindow() &&
            Objects.equals(this.tag, dialog.currentTag))
        {
            dialog.setItems(this.iconIds, this.labels, this.actions, this.checked);
        }
    }
}
