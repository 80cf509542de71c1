/* Stands in for the obfuscated androidx.recyclerview.widget.RecyclerView: a scrolling list that
 * shows the items of an adapter (g1.C_2) through ViewHolders (g1.a0_2), laid out in a row or a column as its
 * LayoutManager (g1.K_2) says. Only the items in view are attached; holders leaving the view go to
 * a pool and are bound again for other positions. Items are taken to share the size of the first
 * one. Dragging scrolls, a fling goes to the fling listener (a snap helper, g1.y_2) or coasts;
 * scroll listeners (j0, added by h) hear every scroll and state change. */
package g1;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Keeps one scroll offset (the pixel distance from the start of item 0 to the viewport start) and
 * one item extent, taken by measuring item 0. Each layout and each scroll runs fill(), which turns
 * that offset into the range of positions in view, plus one on either side. fill() then recycles
 * holders outside that range into per-view-type pools, and binds and places the missing ones.
 * Drags, flings and smooth scrolls all move through scrollBy, which keeps the offset between 0 and
 * the item count times the extent minus the viewport size.
 */
public class b0_2 extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** The scroll listeners (g1.N_2), in the order they were added. */
    public ArrayList j0 = new ArrayList();

    private K_2 layoutManager;
    private C_2 adapter;
    private Object itemAnimator;
    private y_2 flingListener;
    private final SparseArray<a0_2> attached = new SparseArray<>();
    private final SparseArray<ArrayList<a0_2>> pool = new SparseArray<>();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int maxFlingVelocity;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private int scrollState = SCROLL_STATE_IDLE;
    private int offset;
    private int itemExtent;
    private float lastTouch;
    private float downTouch;

    public b0_2(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        scroller = new OverScroller(context);
        setWillNotDraw(true);
    }

    /** Layout params carrying the holder of an item view. */
    public static class LayoutParams extends MarginLayoutParams {
        a0_2 holder;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public void setLayoutManager(K_2 manager) {
        if (layoutManager != null) {
            layoutManager.a = null;
        }
        layoutManager = manager;
        if (manager != null) {
            manager.a = this;
        }
        requestLayout();
    }

    public K_2 getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(C_2 newAdapter) {
        if (adapter != null) {
            adapter.attachedList = null;
        }
        detachAll(false);
        pool.clear();
        adapter = newAdapter;
        if (newAdapter != null) {
            newAdapter.attachedList = this;
        }
        itemExtent = 0;
        offset = 0;
        requestLayout();
    }

    /** setItemAnimator(animator): item changes here are not animated, the value is only kept. */
    public void setItemAnimator(Object animator) {
        itemAnimator = animator;
    }

    public y_2 getOnFlingListener() {
        return flingListener;
    }

    public void setOnFlingListener(y_2 listener) {
        flingListener = listener;
    }

    /** addOnScrollListener(listener). */
    public void h(N_2 listener) {
        if (j0 == null) {
            j0 = new ArrayList();
        }
        j0.add(listener);
    }

    /** getChildViewHolderInt(view): the holder of an item view, null for any other view. */
    public static a0_2 J(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof LayoutParams ? ((LayoutParams) params).holder : null;
    }

    /** The adapter position of a holder shown by this list, -1 otherwise. */
    public int H(a0_2 holder) {
        return holder.q == this ? holder.position : -1;
    }

    int positionOf(View child) {
        a0_2 holder = J(child);
        return holder == null ? -1 : H(holder);
    }

    private boolean horizontal() {
        return layoutManager != null && layoutManager.orientation == K_2.HORIZONTAL;
    }

    private int viewportStart() {
        return horizontal() ? getPaddingLeft() : getPaddingTop();
    }

    private int viewportSize() {
        return horizontal() ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int maxOffset() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        return Math.max(0, count * itemExtent - viewportSize());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // wrap_content is not measured from the items here: getDefaultSize gives the whole size
        // the parent offers, unlike RecyclerView, whose layout managers can wrap their content.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        fill();
    }

    private void fill() {
        if (adapter == null || layoutManager == null) {
            detachAll(true);
            return;
        }
        int count = adapter.getItemCount();
        if (count == 0) {
            detachAll(true);
            return;
        }
        if (itemExtent <= 0) {
            a0_2 first = obtain(0);
            measureItem(first.itemView);
            itemExtent = Math.max(1, horizontal() ? first.itemView.getMeasuredWidth() : first.itemView.getMeasuredHeight());
            recycle(first);
        }
        K_2 manager = layoutManager;
        if (manager.x >= 0) {
            offset = manager.x * itemExtent - manager.y;
            manager.x = -1;
            manager.y = 0;
        } else if (manager.z != null) {
            if (manager.z.d >= 0) {
                offset = manager.z.d * itemExtent - manager.z.e;
            }
            manager.z = null;
        }
        offset = Math.max(0, Math.min(offset, maxOffset()));
        int firstVisible = Math.max(0, offset / itemExtent - 1);
        int lastVisible = Math.min(count - 1, (offset + viewportSize()) / itemExtent + 1);
        for (int i = attached.size() - 1; i >= 0; i--) {
            int position = attached.keyAt(i);
            if (position < firstVisible || position > lastVisible || position >= count) {
                a0_2 holder = attached.valueAt(i);
                attached.removeAt(i);
                removeViewInLayout(holder.itemView);
                recycle(holder);
            }
        }
        for (int position = firstVisible; position <= lastVisible; position++) {
            a0_2 holder = attached.get(position);
            if (holder == null) {
                holder = obtain(position);
                attached.put(position, holder);
                addViewInLayout(holder.itemView, -1, holder.itemView.getLayoutParams(), true);
            }
            View view = holder.itemView;
            measureItem(view);
            int start = viewportStart() + position * itemExtent - offset;
            if (horizontal()) {
                int top = getPaddingTop();
                view.layout(start, top, start + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            } else {
                int leftEdge = getPaddingLeft();
                view.layout(leftEdge, start, leftEdge + view.getMeasuredWidth(), start + view.getMeasuredHeight());
            }
        }
        invalidate();
    }

    private a0_2 obtain(int position) {
        int type = adapter.getItemViewType(position);
        ArrayList<a0_2> free = pool.get(type);
        a0_2 holder = free != null && !free.isEmpty() ? free.remove(free.size() - 1) : adapter.onCreateViewHolder(this, type);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        LayoutParams own = params instanceof LayoutParams ? (LayoutParams) params
                : params == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) : new LayoutParams(params);
        own.holder = holder;
        holder.itemView.setLayoutParams(own);
        holder.q = this;
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private void recycle(a0_2 holder) {
        int type = holder.position >= 0 && adapter != null && holder.position < adapter.getItemCount() ? adapter.getItemViewType(holder.position) : 0;
        holder.q = null;
        holder.position = -1;
        ArrayList<a0_2> free = pool.get(type);
        if (free == null) {
            free = new ArrayList<>();
            pool.put(type, free);
        }
        free.add(holder);
    }

    private void detachAll(boolean keep) {
        for (int i = 0; i < attached.size(); i++) {
            a0_2 holder = attached.valueAt(i);
            removeViewInLayout(holder.itemView);
            if (keep) {
                recycle(holder);
            } else {
                holder.q = null;
                holder.position = -1;
            }
        }
        attached.clear();
    }

    void rebindAll() {
        detachAll(true);
        itemExtent = 0;
        requestLayout();
    }

    private void measureItem(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : params.width == ViewGroup.LayoutParams.MATCH_PARENT && !horizontal() ? MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(0, width), horizontal() ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : params.height == ViewGroup.LayoutParams.MATCH_PARENT && horizontal() ? MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(0, height), horizontal() ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    @Override
    public void scrollBy(int dx, int dy) {
        int delta = horizontal() ? dx : dy;
        int target = Math.max(0, Math.min(offset + delta, maxOffset()));
        int moved = target - offset;
        if (moved == 0) {
            return;
        }
        offset = target;
        fill();
        int mdx = horizontal() ? moved : 0;
        int mdy = horizontal() ? 0 : moved;
        for (Object listener : new ArrayList(j0)) {
            ((N_2) listener).b(this, mdx, mdy);
        }
    }

    /** smoothScrollBy(dx, dy): scrolls by that many pixels over a short animation. */
    public void smoothScrollBy(int dx, int dy) {
        int delta = horizontal() ? dx : dy;
        if (delta == 0) {
            return;
        }
        scroller.forceFinished(true);
        scroller.startScroll(offset, 0, delta, 0);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(this::step);
    }

    /** smoothScrollToPosition(position): scrolls until that item starts the viewport (before the
     * first layout, the layout manager is asked to start there). */
    public void d0(int position) {
        if (itemExtent <= 0 || layoutManager == null) {
            if (layoutManager != null) {
                layoutManager.x = position;
                layoutManager.y = 0;
            }
            requestLayout();
            return;
        }
        int target = Math.max(0, Math.min(position * itemExtent, maxOffset()));
        smoothScrollBy(horizontal() ? target - offset : 0, horizontal() ? 0 : target - offset);
    }

    boolean fling(int velocity) {
        if (Math.abs(velocity) < minFlingVelocity) {
            return false;
        }
        scroller.forceFinished(true);
        scroller.fling(offset, 0, velocity, 0, 0, maxOffset(), 0, 0);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(this::step);
        return true;
    }

    private void step() {
        if (scroller.computeScrollOffset()) {
            int target = scroller.getCurrX();
            scrollBy(horizontal() ? target - offset : 0, horizontal() ? 0 : target - offset);
            postOnAnimation(this::step);
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        if (state == scrollState) {
            return;
        }
        scrollState = state;
        for (Object listener : new ArrayList(j0)) {
            ((N_2) listener).a(this, state);
        }
    }

    /** The distance, in pixels, from the start of item 0 to the start of the viewport. */
    int offset() {
        return offset;
    }

    int itemExtent() {
        return itemExtent;
    }

    boolean isHorizontal() {
        return horizontal();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float position = horizontal() ? event.getX() : event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouch = lastTouch = position;
                if (scrollState == SCROLL_STATE_SETTLING) {
                    scroller.forceFinished(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(position - downTouch) > touchSlop) {
                    lastTouch = position;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float position = horizontal() ? event.getX() : event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouch = lastTouch = position;
                scroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(position - downTouch) > touchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    int delta = (int) (lastTouch - position);
                    scrollBy(horizontal() ? delta : 0, horizontal() ? 0 : delta);
                }
                lastTouch = position;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vx = (int) -velocityTracker.getXVelocity();
                int vy = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                boolean settling = false;
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    // The fling listener gets the velocity even when it is below the minimum fling
                    // velocity, unlike RecyclerView, which zeroes such velocities and skips the
                    // listener when none is left.
                    if (flingListener != null && flingListener.a(horizontal() ? vx : 0, horizontal() ? 0 : vy)) {
                        settling = true;
                    } else {
                        settling = fling(horizontal() ? vx : vy);
                    }
                }
                if (!settling) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                if (scrollState == SCROLL_STATE_IDLE && Math.abs(position - downTouch) <= touchSlop) {
                    // A tap that did not scroll clicks the list itself here, which RecyclerView's
                    // own touch handling does not do.
                    performClick();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }
}
