/*
 * Intercepts a window's Window.Callback through a dynamic proxy to add tap-to-highlight navigation
 * on top of normal input. Every touch is first handed to touchConsumer. Finger, stylus and
 * touchscreen taps are then tracked in the shared AccessibilityUtil state across down, move and
 * up. A clean first tap on a view draws a stroke overlay and runs its click action while the real
 * gesture is cancelled, and a second tap on the same item is delivered normally. Activation keys
 * on a highlighted link text view click its ClickableSpan, losing window focus clears the
 * highlight, and every other call is forwarded reflectively to the wrapped callback.
 */
package jp.pridanex.emulator;

import android.graphics.drawable.GradientDrawable;
import android.text.Selection;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Holds the wrapped callback, the optional touch observer and the tracker whose fields carry
 * gesture and highlight state from one call to the next; each instance is bound to one window.
 */
public final class WindowCallbackProxy2 implements InvocationHandler {
    public final Window.Callback callback;
    public final java.util.function.Consumer touchConsumer;
    public final AccessibilityUtil touchTracker;
    public final Window window;

    public WindowCallbackProxy2(java.util.function.Consumer consumer, AccessibilityUtil tracker, Window window, Window.Callback callback) {
        this.touchConsumer = consumer;
        this.touchTracker = tracker;
        this.window = window;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        boolean isTouch = method.getName().equals("dispatchTouchEvent");
        AccessibilityUtil tracker = this.touchTracker;
        Window.Callback callback = this.callback;
        if (isTouch) {
            MotionEvent event = (MotionEvent) args[0];
            java.util.function.Consumer consumer = this.touchConsumer;
            // touchConsumer may be null; when set it sees every touch event, including mouse
            // events and ones this handler later swallows or turns into a cancel.
            if (consumer != null) {
                consumer.accept(event);
            }
            View decorView = this.window.getDecorView();
            // Only finger, stylus and touchscreen input (not mouse) goes through the tap-to-highlight handling
            if (event.getToolType(0) != 3 && (event.isFromSource(4098) || event.getToolType(0) == 1 || event.getToolType(0) == 2)) {
                int actionMasked = event.getActionMasked();
                // ACTION_DOWN hit-tests the decor view in window coordinates, which are the raw
                // screen position minus the decor view's screen offset: raw (500, 300) with the
                // decor at (0, 60) tests (500, 240). It remembers the target, its span tag and the
                // start point, and resets the moved flag.
                if (actionMasked == 0) {
                    int[] location = new int[2];
                    decorView.getLocationOnScreen(location);
                    tracker.touchedSpan = AccessibilityUtil.spanTagOf(tracker.touchedView = AccessibilityUtil.findTargetView(decorView, event.getRawX() - location[0], event.getRawY() - location[1]));
                    tracker.downX = event.getRawX();
                    tracker.downY = event.getRawY();
                    tracker.touchMoved = false;
                    View view = tracker.highlightedView;
                    // A highlight left from an earlier gesture is dropped if its view has been
                    // detached or now carries a different span tag than when it was highlighted.
                    if (view != null && (!view.isAttachedToWindow() || !Objects.equals(tracker.highlightedSpan, AccessibilityUtil.spanTagOf(tracker.highlightedView)))) {
                        tracker.clearHighlight();
                    }
                } else if (actionMasked == 2) {
                    int scaledTouchSlop = ViewConfiguration.get(decorView.getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getRawX() - tracker.downX) > scaledTouchSlop || Math.abs(event.getRawY() - tracker.downY) > scaledTouchSlop) {
                        tracker.touchMoved = true;
                        tracker.clearHighlight();
                    }
                } else if (actionMasked != 5 && actionMasked != 3) {
                    if (actionMasked == 1) {
                        View target = tracker.touchedView;
                        // touchedView is cleared at once, so no later event can act on this
                        // gesture's target.
                        tracker.touchedView = null;
                        // A drag that ends on a still-pressed target is sent to the tree as
                        // ACTION_CANCEL, so the view fires no click, and the up event itself is
                        // swallowed.
                        if (tracker.touchMoved && target != null && target.isPressed()) {
                            MotionEvent cancelEvent = MotionEvent.obtain(event);
                            cancelEvent.setAction(3);
                            callback.dispatchTouchEvent(cancelEvent);
                            // The copy from obtain comes from the MotionEvent pool and is recycled
                            // right after dispatch.
                            cancelEvent.recycle();
                            tracker.clearHighlight();
                            return true;
                        }
                        // A hold of at least the long-press timeout on a long-clickable target
                        // skips the highlight path. It is dispatched normally after the highlight
                        // is cleared.
                        int longPress = target != null && target.isLongClickable() && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout() ? 1 : 0;
                        // The highlight path needs a motionless tap on an attached, enabled target
                        // whose span tag still matches the one recorded on down.
                        if (!tracker.touchMoved && longPress == 0 && target != null && target.isAttachedToWindow() && target.isEnabled() && Objects.equals(tracker.touchedSpan, AccessibilityUtil.spanTagOf(target))) {
                            int[] location2 = new int[2];
                            decorView.getLocationOnScreen(location2);
                            // The release point must still hit the same view; otherwise control
                            // drops to clearHighlight and normal dispatch.
                            if (AccessibilityUtil.findTargetView(decorView, event.getRawX() - location2[0], event.getRawY() - location2[1]) == target) {
                                // A second tap on the highlighted item passes through; the first tap only highlights it
                                boolean alreadyHighlighted = target == tracker.highlightedView && Objects.equals(tracker.touchedSpan, tracker.highlightedSpan);
                                // Any earlier highlight is dropped before either branch, whether
                                // this tap passes through or creates a new highlight.
                                tracker.clearHighlight();
                                if (alreadyHighlighted) {
                                    return callback.dispatchTouchEvent(event);
                                }
                                // On a first tap the tree receives ACTION_CANCEL instead of the
                                // up, so the view's own click handling does not fire.
                                MotionEvent cancelEvent = MotionEvent.obtain(event);
                                cancelEvent.setAction(3);
                                callback.dispatchTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                                tracker.highlightedView = target;
                                tracker.highlightedSpan = tracker.touchedSpan;
                                // The highlight is a GradientDrawable with a transparent fill and
                                // a 2 dp stroke. It is sized to the target and added to the
                                // target's overlay, so layout is not affected.
                                tracker.highlightDrawable = new GradientDrawable();
                                tracker.highlightDrawable.setColor(0);
                                tracker.highlightDrawable.setStroke(SettingsTransfer.dpToPx(target.getContext(), 2.0f), -1);
                                tracker.highlightDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
                                target.getOverlay().add(tracker.highlightDrawable);
                                View ancestor = target;
                                // Child indices from the target up to the nearest AdapterView item
                                ArrayList arrayList = new ArrayList();
                                // The walk climbs to the nearest AdapterView item. For a target
                                // that is child 2 of a layout, which is child 0 of a list row, the
                                // list becomes [2, 0] and ancestor ends as the row. A direct
                                // AdapterView child gives an empty list, and with no AdapterView
                                // above, the walk stops at the root.
                                while (ancestor.getParent() instanceof ViewGroup) {
                                    if (ancestor.getParent() instanceof AdapterView) {
                                        break;
                                    }
                                    ViewGroup viewGroup = (ViewGroup) ancestor.getParent();
                                    arrayList.add(Integer.valueOf(viewGroup.indexOfChild(ancestor)));
                                    ancestor = viewGroup;
                                }
                                Adapter adapter = null;
                                // A pre-draw listener is registered only inside an AdapterView. It
                                // carries the adapter, the item position and the child-index path,
                                // and is kept on the tracker next to the observer it was added to.
                                if (ancestor.getParent() instanceof AdapterView) {
                                    AdapterView adapterView = (AdapterView) ancestor.getParent();
                                    adapter = adapterView.getAdapter();
                                    int positionForView = adapterView.getPositionForView(ancestor);
                                    tracker.highlightObserver = adapterView.getViewTreeObserver();
                                    ViewTreeObserver viewTreeObserver = tracker.highlightObserver;
                                    HighlightUpdater highlightUpdater = new HighlightUpdater(tracker, adapterView, adapter, positionForView, arrayList);
                                    tracker.highlightListener = highlightUpdater;
                                    viewTreeObserver.addOnPreDrawListener(highlightUpdater);
                                }
                                Runnable clickAction = AccessibilityUtil.findClickAction(target);
                                // A direct AdapterView child makes the list take focus in touch
                                // mode. The list then selects the item if getPositionForView found
                                // it, since it returns a negative value otherwise.
                                if (target.getParent() instanceof AdapterView) {
                                    AdapterView adapterView2 = (AdapterView) target.getParent();
                                    int positionForView2 = adapterView2.getPositionForView(target);
                                    adapterView2.setFocusableInTouchMode(true);
                                    adapterView2.requestFocusFromTouch();
                                    if (positionForView2 >= 0) {
                                        adapterView2.setSelection(positionForView2);
                                    }
                                    if (clickAction != null) {
                                        clickAction.run();
                                    }
                                    // onItemSelected is called directly only when there is no
                                    // click action, the position is valid and a listener is set;
                                    // the event is consumed in every case.
                                    if (clickAction != null || positionForView2 < 0 || adapterView2.getOnItemSelectedListener() == null) {
                                        return true;
                                    }
                                    adapterView2.getOnItemSelectedListener().onItemSelected(adapterView2, target, positionForView2, adapterView2.getItemIdAtPosition(positionForView2));
                                    return true;
                                }
                                // Any other target is focused in touch mode and its click action,
                                // if one was found, is run; the event is consumed either way.
                                target.setFocusableInTouchMode(true);
                                target.requestFocusFromTouch();
                                if (clickAction == null) {
                                    return true;
                                }
                                clickAction.run();
                                return true;
                            }
                        }
                        tracker.clearHighlight();
                    }
                } else {
                    // ACTION_POINTER_DOWN or ACTION_CANCEL ends any tap: the gesture counts as
                    // moved and the highlight is cleared.
                    tracker.touchMoved = true;
                    tracker.clearHighlight();
                    // A second finger while a target is tracked sends ACTION_CANCEL to the tree in
                    // place of the pointer-down, which is swallowed, and the target is forgotten.
                    if (actionMasked == 5 && tracker.touchedView != null) {
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(3);
                        callback.dispatchTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                        tracker.touchedView = null;
                        return true;
                    }
                }
                // Events not consumed above are delivered normally, and the result is returned
                // after the link-span bookkeeping below.
                boolean dispatchTouchEvent = callback.dispatchTouchEvent(event);
                // After a down reaches a link text view, the span is read from the text's
                // selection. A non-empty selection covering exactly one ClickableSpan sets
                // touchedSpan to it and anything else sets null; the value is also stored as a tag
                // on the view.
                if (actionMasked == 0 && AccessibilityUtil.hasLinkText(tracker.touchedView)) {
                    CharSequence text = ((TextView) tracker.touchedView).getText();
                    int selectionStart = Selection.getSelectionStart(text);
                    int selectionEnd = Selection.getSelectionEnd(text);
                    ClickableSpan clickableSpan = null;
                    if ((text instanceof Spanned) && selectionStart >= 0 && selectionEnd > selectionStart) {
                        ClickableSpan[] clickableSpanArr = ((Spanned) text).getSpans(selectionStart, selectionEnd, ClickableSpan.class);
                        if (clickableSpanArr.length == 1) {
                            clickableSpan = clickableSpanArr[0];
                        }
                    }
                    tracker.touchedSpan = clickableSpan;
                    tracker.touchedView.setTag(2131165309, tracker.touchedSpan);
                }
                return dispatchTouchEvent;
            }
            // Mouse input and other sources bypass highlight handling entirely.
            return callback.dispatchTouchEvent(event);
        } else if (method.getName().equals("dispatchKeyEvent")) {
            KeyEvent keyEvent = (KeyEvent) args[0];
            int keyCode = keyEvent.getKeyCode();
            // Swallow the rest of a key press that already activated a span
            if (keyCode == tracker.consumedKeyCode && keyEvent.getDownTime() == tracker.consumedKeyDownTime && (keyEvent.getAction() == 1 || keyEvent.getRepeatCount() > 0)) {
                // The up event ends the swallowed press by forgetting the consumed key; repeats
                // before it are swallowed too.
                if (keyEvent.getAction() == 1) {
                    tracker.consumedKeyCode = -1;
                }
                return true;
            }
            // A fresh initial down of any key forgets the consumed key, so a press whose up was
            // never seen does not linger.
            if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                tracker.consumedKeyCode = -1;
            }
            // Only the initial down of Enter, numpad Enter, D-pad center or gamepad A activates.
            // The highlighted view must show link text and be attached, shown and enabled.
            if (AccessibilityUtil.hasLinkText(tracker.highlightedView) && tracker.highlightedView.isAttachedToWindow() && tracker.highlightedView.isShown() && tracker.highlightedView.isEnabled() && keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0 && (keyCode == 96 || keyCode == 66 || keyCode == 160 || keyCode == 23)) {
                Object span = AccessibilityUtil.spanTagOf(tracker.highlightedView);
                // If the view's span tag is not a ClickableSpan, the key falls through to the
                // general handling below.
                if (span instanceof ClickableSpan) {
                    View clicked = tracker.highlightedView;
                    tracker.clearHighlight();
                    // The key code and down time are recorded before onClick, so the repeats and
                    // the up of this same press are swallowed above.
                    tracker.consumedKeyCode = keyCode;
                    tracker.consumedKeyDownTime = keyEvent.getDownTime();
                    ((ClickableSpan) span).onClick(clicked);
                    return true;
                }
            }
            // Any other key clears the highlight. KeyEventHandlers sees it first, and the wrapped
            // callback gets it only when that returns false.
            tracker.clearHighlight();
            if (KeyEventHandlers.handle((KeyEvent) args[0])) {
                return true;
            }
        } else if (method.getName().equals("onWindowFocusChanged") && Boolean.FALSE.equals(args[0])) {
            tracker.clearHighlight();
        }
        // All remaining calls, including touch and key events that fell through, reach the wrapped
        // callback by reflection. InvocationTargetException is unwrapped so callers see the
        // callback's own exception.
        try {
            return method.invoke(callback, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
