/*
 * Tap-to-highlight and keyed actions for touch and accessibility. A view gets a key and an action
 * (bindAction): the key (its span tag, tag_touched_span) tells a recycled view showing another
 * item apart, and the action runs when the view is first tapped (the tap only highlights it; a
 * second tap is a normal click) and as its accessibility click. apply() puts the tracking proxy
 * (WindowCallbackProxy2) in front of a window's callback; an instance holds one window's tap and
 * highlight state.
 */
package jp.pridanex.emulator;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

public final class AccessibilityUtil {
    /** tag_touched_span: a view's key, or the ClickableSpan last touched in a link text. */
    public static final int TAG_SPAN = 2131165309;

    public View touchedView;
    public Object touchedSpan;
    public View highlightedView;
    public Object highlightedSpan;
    public boolean touchMoved;
    public float downX;
    public float downY;
    public GradientDrawable highlightDrawable;
    public ViewTreeObserver highlightObserver;
    public ViewTreeObserver.OnPreDrawListener highlightListener;
    public int consumedKeyCode = -1;
    public long consumedKeyDownTime;

    /** Removes the highlight overlay and stops following a recycled list row. */
    public void clearHighlight() {
        if (highlightedView != null && highlightDrawable != null) {
            highlightedView.getOverlay().remove(highlightDrawable);
        }
        if (highlightObserver != null && highlightListener != null && highlightObserver.isAlive()) {
            highlightObserver.removeOnPreDrawListener(highlightListener);
        }
        highlightedView = null;
        highlightedSpan = null;
        highlightDrawable = null;
        highlightObserver = null;
        highlightListener = null;
    }

    /** Routes the window's input through a tap tracker; every touch is also given to onTouch when set. */
    public static void apply(Window window, Consumer onTouch) {
        Window.Callback callback = window.getCallback();
        if (callback == null || Proxy.isProxyClass(callback.getClass())) {
            return;
        }
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class[]{Window.Callback.class}, new WindowCallbackProxy2(onTouch, new AccessibilityUtil(), window, callback)));
    }

    /** Gives the view a key and the action its first tap and its accessibility click run (action may be null). */
    public static void bindAction(View view, Object key, Runnable action) {
        view.setTag(TAG_SPAN, key);
        view.setAccessibilityDelegate(action == null ? null : new Binding(action));
    }

    public static Object spanTagOf(View view) {
        return view == null ? null : view.getTag(TAG_SPAN);
    }

    public static Runnable findClickAction(View view) {
        View.AccessibilityDelegate delegate = view == null ? null : view.getAccessibilityDelegate();
        return delegate instanceof Binding ? ((Binding) delegate).action : null;
    }

    /** Whether the view shows text with a link in it. */
    public static boolean hasLinkText(View view) {
        if (!(view instanceof TextView)) {
            return false;
        }
        CharSequence text = ((TextView) view).getText();
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0;
    }

    /**
     * The innermost shown, enabled view at (x, y) of the root (in the root's coordinates) that
     * reacts to taps: clickable, long-clickable, with a bound action or link text. Later children
     * are on top and are tried first.
     */
    public static View findTargetView(View root, float x, float y) {
        if (root.getVisibility() != View.VISIBLE || !root.isEnabled()) {
            return null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                Rect bounds = new Rect();
                child.getHitRect(bounds);
                if (bounds.contains((int) (x + group.getScrollX()), (int) (y + group.getScrollY()))) {
                    View found = findTargetView(child, x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        boolean reacts = root.isClickable() || root.isLongClickable() || findClickAction(root) != null || hasLinkText(root);
        return reacts ? root : null;
    }

    /** Runs the bound action for the accessibility click of the view. */
    static final class Binding extends View.AccessibilityDelegate {
        final Runnable action;

        Binding(Runnable action) {
            this.action = action;
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClickable(true);
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, android.os.Bundle args) {
            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                this.action.run();
                return true;
            }
            return super.performAccessibilityAction(host, action, args);
        }
    }
}
