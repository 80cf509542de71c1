/*
 * Runnable posted for BladeView, where kind selects the deferred job. Kind 0 keeps keyboard
 * focus on a row of the trail layout, 1 refreshes the clock, and any other kind refreshes the
 * clock, the scroll-arrow blinking and the active row, then moves focus into the trail. The trail
 * is reached through the sidebar's motionHelper, whose payload must be a CancelAllWorkSupplier
 * wrapping a LinearLayout.
 */
package app.animation;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import app.layout.ComponentHelper;

/** Deferred focus and scroll-arrow updates for the sidebar. */
public final class BladeUpdateTask implements Runnable {
    public final int kind;
    public final BladeView owner;

    public BladeUpdateTask(BladeView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ComponentHelper helper = owner.motionHelper;
                final var trail = (LinearLayout) ((CancelAllWorkSupplier) helper.payload).value;
                final var focused = trail.findFocus();
                // Each focusable entry is treated as an ItemRow exposing its view.
                final var focusable = helper.getFocusableViews(trail);
                // Leave focus alone while it is on one of the rows; otherwise move it.
                if (focusable.isEmpty()) {
                    helper.requestFocusNearest(trail);
                } else {
                    Iterator iterator = focusable.iterator();

                    while(iterator.hasNext()) {
                        final var focusableItem = (FocusTarget)iterator.next();
                        // Reference equality means focus counts as kept only when it is on a row
                        // view itself; focus on a descendant of a row still gets moved.
                        if (focusableItem.view == focused) {
                            return;
                        }
                    }
                    helper.requestFocusNearest(trail);
                }
                break;
            case 1:
                owner.updateClock();
                break;
            default:
                final var sidebar = this.owner;
                sidebar.updateClock();
                TextView upArrow = sidebar.upIndicator ;
                final var list = sidebar.listView ;
                // -1 asks whether there is content above and 1 whether there is content below, so
                // each arrow blinks only while that direction can still scroll.
                BladeView.setIndicatorVisible(upArrow, list.canScrollVertically(-1));
                BladeView.setIndicatorVisible(sidebar.downIndicator, list.canScrollVertically(1));
                // The stored active id is re-applied, then focus is moved unconditionally, unlike
                // kind 0, which leaves focus that is already on a row.
                sidebar.setActive(sidebar.selectedText);
                final var oldHelper = sidebar.motionHelper ;
                oldHelper.requestFocusNearest((LinearLayout)((CancelAllWorkSupplier)oldHelper.payload).value);
                break;
        }
    }
}
