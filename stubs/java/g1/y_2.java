/* Stands in for the obfuscated androidx.recyclerview.widget.LinearSnapHelper: keeps the item nearest
 * the middle of a list centred. a is the list it is attached to, b its Scroller, c the scroll
 * listener that snaps once a scroll settles; d(manager) finds the item to snap to, g() scrolls it
 * to the middle, and as the list's fling listener it ends a fling on an item. */
package g1;

import android.view.View;
import android.widget.Scroller;

public class y_2 {
    public b0_2 a;
    public Scroller b;
    public final e0_2 c = new e0_2(this);

    /** findSnapView(manager): the attached item whose centre is nearest the list's centre. */
    public View d(K_2 manager) {
        b0_2 list = manager == null ? null : manager.a;
        if (list == null || list.getChildCount() == 0) {
            return null;
        }
        int center = center(list);
        View closest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int distance = Math.abs(childCenter(list, child) - center);
            if (distance < best) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }

    /** snapToTargetExistingView(): scrolls the snap item to the middle. */
    public void g() {
        if (a == null) {
            return;
        }
        View view = d(a.getLayoutManager());
        if (view == null) {
            return;
        }
        int distance = childCenter(a, view) - center(a);
        if (distance != 0) {
            a.smoothScrollBy(a.isHorizontal() ? distance : 0, a.isHorizontal() ? 0 : distance);
        }
    }

    /** onFling(vx, vy): scrolls to the item where the fling would come to rest, centred. */
    public boolean a(int velocityX, int velocityY) {
        if (a == null || a.itemExtent() <= 0) {
            return false;
        }
        int velocity = a.isHorizontal() ? velocityX : velocityY;
        if (b == null) {
            b = new Scroller(a.getContext());
        }
        b.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        int travel = b.getFinalX();
        b.forceFinished(true);
        int extent = a.itemExtent();
        int viewport = a.isHorizontal() ? a.getWidth() - a.getPaddingLeft() - a.getPaddingRight() : a.getHeight() - a.getPaddingTop() - a.getPaddingBottom();
        int restCenter = a.offset() + travel + viewport / 2;
        int target = Math.max(0, Math.round((restCenter - extent / 2f) / extent));
        int targetOffset = target * extent + extent / 2 - viewport / 2;
        int delta = targetOffset - a.offset();
        a.smoothScrollBy(a.isHorizontal() ? delta : 0, a.isHorizontal() ? 0 : delta);
        return true;
    }

    private static int center(b0_2 list) {
        return list.isHorizontal()
                ? list.getPaddingLeft() + (list.getWidth() - list.getPaddingLeft() - list.getPaddingRight()) / 2
                : list.getPaddingTop() + (list.getHeight() - list.getPaddingTop() - list.getPaddingBottom()) / 2;
    }

    private static int childCenter(b0_2 list, View child) {
        return list.isHorizontal() ? (child.getLeft() + child.getRight()) / 2 : (child.getTop() + child.getBottom()) / 2;
    }
}
