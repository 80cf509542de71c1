/*
 * Binds one BladeNavigationItem to its row's click.
 */
package app.animation;

import android.view.View;

/** Marks the item active, collapses the sidebar and runs the item's action. */
public final class NavigationItemClickListener implements View.OnClickListener {
    public final BladeView host;
    public final BladeNavigationItem item;

    public NavigationItemClickListener(BladeView host, BladeNavigationItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Active state and collapse are applied before the action runs, so the action executes
        // against an already updated sidebar.
        this.host.setActive(this.item.itemId);
        this.host.collapse(true);
        item.onSelected.a();
    }
}
