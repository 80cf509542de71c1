/*
 * Keeps the sidebar's up and down arrows in step with listScroll after every scroll, ignoring the
 * reported offsets.
 */
package app.animation;

import android.view.View;

/** Updates the scroll arrows whenever the list scrolls. */
public final class ScrollArrowListener implements View.OnScrollChangeListener {
    public final BladeView host;

    public ScrollArrowListener(BladeView host) {
        this.host = host;
    }

    @Override
    public final void onScrollChange(View view, int dx, int dy, int oldDx, int oldDy) {
        BladeView sidebar = this.host;
        // Each arrow blinks only while the list can still scroll its way: -1 checks upward and 1
        // checks downward.
        BladeView.setIndicatorVisible(sidebar.upIndicator, sidebar.listView.canScrollVertically(-1));
        BladeView.setIndicatorVisible(sidebar.downIndicator, sidebar.listView.canScrollVertically(1));
    }
}
