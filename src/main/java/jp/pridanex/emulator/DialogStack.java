/*
 * Tracks, per activity, a stack of AlertDialogs that are sized and placed over the sidebarPanel area
 * above the sidebarItems bar. Constructing a DialogStack pushes the dialog, keeps the view
 * state of whatever it covers, and hooks the activity's global layout. close pops the dialog,
 * restores that state if it was on top, and updates the hint overlay. The static helpers send keys
 * and back presses to the topmost dialog. Every construction must be paired with a close, because
 * the shared map entry is dropped only when the last dialog closes.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;

/** Keeps a per-activity stack of dialogs that are placed over the emulator window area. */
public final class DialogStack implements AutoCloseable {

    /**
     * Shared by all instances. Weak keys let a destroyed activity's entry be collected. An entry
     * is created on the first push and removed when its list becomes empty.
     */
    public static final WeakHashMap<Activity, ViewStack> dialogStacks = new WeakHashMap<>();

    public final Activity activity;
    public final AlertDialog dialog;
    public final ViewTreeObserver treeObserver;
    public final LayoutListener layoutListener = new LayoutListener(this);
    public final ViewStack stack;
    /**
     * View state captured when this dialog was pushed, chained to the holder of the dialog it
     * covered. It is restored on close only if this dialog is still on top then.
     */
    public final SavedViewState decorHolder;

    public DialogStack(Activity activity, AlertDialog dialog) {
        this.dialog = dialog;
        this.activity = activity;
        this.dialog.setOwnerActivity(this.activity);
        this.stack = dialogStacks.computeIfAbsent(this.activity, key -> new ViewStack());
        ArrayList<DialogStack> stackList = this.stack.stack;
        // The top is read before this dialog is added, so it is the dialog this one will cover, or
        // null for the first dialog.
        DialogStack top = stackList.isEmpty() ? null : stackList.get(stackList.size() - 1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View captureRoot;
        if (top == null) {
            // With no dialog open, the covered view is the content view's first child, or the
            // content view itself when it has no children.
            captureRoot = content.getChildCount() == 0 ? content : content.getChildAt(0);
        } else {
            captureRoot = top.dialog.getWindow().getDecorView();
        }
        Object dStored = this.dialog.getWindow().getDecorView().getTag(R.id.tag_saved_view_state);
        // A SavedViewState left as a tag on this dialog's decor view is reused. Otherwise a new
        // one captures captureRoot and links to the covered dialog's holder. The tag is cleared
        // next so it is used only once.
        this.decorHolder = (dStored instanceof SavedViewState) ? (SavedViewState) dStored : new SavedViewState(captureRoot, top == null ? null : top.decorHolder);
        this.dialog.getWindow().getDecorView().setTag(R.id.tag_saved_view_state, null);
        stackList.add(this);
        this.treeObserver = activity.getWindow().getDecorView().getViewTreeObserver();
        // Registered on the activity decor view's observer and removed in close, so an instance
        // that is never closed leaves the listener attached.
        this.treeObserver.addOnGlobalLayoutListener(layoutListener);
        // Lets touches outside the dialog's bounds reach the windows behind it.
        this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Top-left gravity makes the x and y set in updatePosition offsets from the window's
        // top-left corner.
        this.dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        this.updatePosition();
        // reattachTop runs after the push, so this dialog is already the top of the list.
        this.stack.reattachTop();
    }

    /**
     * Walks the ContextWrapper chain until an Activity is found. It stops when getBaseContext
     * returns the same object, which would otherwise loop forever, and returns null when the chain
     * holds no Activity.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * Only the activity's topmost dialog sees the key. Returns false when there is no stack, the
     * stack is empty, or the top dialog does not consume the event.
     */
    public static boolean dispatchKey(TvAwareActivity activity, KeyEvent event) {
        ViewStack viewStack = dialogStacks.get(activity);
        if (viewStack != null) {
            ArrayList<DialogStack> stackList = viewStack.stack;
            if (!stackList.isEmpty() && stackList.get(stackList.size() - 1).dialog.dispatchKeyEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasDialogs(Activity activity) {
        ViewStack viewStack = dialogStacks.get(activity);
        return viewStack != null && !viewStack.stack.isEmpty();
    }

    /**
     * A dialog whose activity has no registered stack, or an empty one, counts as top, so
     * untracked dialogs are never treated as covered.
     */
    public static boolean isTopDialog(AlertDialog dialog) {
        Activity activity = findActivity(dialog.getContext());
        ViewStack viewStack = dialogStacks.get(activity);
        if (viewStack == null) {
            return true;
        }
        ArrayList<DialogStack> stackList = viewStack.stack;
        return stackList.isEmpty() || stackList.get(stackList.size() - 1).dialog == dialog;
    }

    /**
     * Returns true only when no dialog is left, and false while a dialog still stands on the stack
     * after the press.
     */
    public static boolean handleBack(Activity activity) {
        for (;;) {
            ViewStack viewStack = dialogStacks.get(activity);
            if (viewStack == null) {
                return true;
            }
            ArrayList<DialogStack> stackList = viewStack.stack;
            if (stackList.isEmpty()) {
                return true;
            }
            DialogStack top = stackList.get(stackList.size() - 1);
            AlertDialog dialog = top.dialog;
            // A visible input method is hidden first, and that uses up the press. Only when none
            // is visible does the dialog get onBackPressed.
            if (! EmulatorUtils2.hideImeIfVisible(dialog)) {
                dialog.onBackPressed();
            }
            // If the press dismissed the top dialog and it left the list, the loop repeats on the
            // new top. It ends with true once the list is empty.
            if (!dialog.isShowing() && !stackList.contains(top)) {
                continue;
            }
            return false;
        }
    }

    @Override
    public final void close() {
        // Removing a listener from an observer that is no longer alive throws, hence the check.
        if (this.treeObserver.isAlive()) {
            this.treeObserver.removeOnGlobalLayoutListener(this.layoutListener);
        }
        ViewStack viewStack = this.stack;
        ArrayList<DialogStack> stackList = viewStack.stack;
        // Whether this dialog was on top must be read before removal, because the removal changes
        // the list.
        boolean wasTop = !stackList.isEmpty() && stackList.get(stackList.size() - 1) == this;
        stackList.remove(this);
        if (stackList.isEmpty()) {
            // When the last dialog is gone, the views are detached and the activity's entry is
            // removed, so a later push starts a fresh ViewStack.
            viewStack.detachAll();
            dialogStacks.remove(this.activity);
        } else {
            viewStack.reattachTop();
        }
        if (wasTop) {
            this.decorHolder.restore();
        }
        StatusCheck hint = StatusCheck.from(activity);
        // Once no dialogs remain and the menu is closed, the hint overlay shows its message if it
        // is suspended or active, and hides otherwise.
        if (hint != null && !hasDialogs(activity) && !hint.menuOpen) {
            if (hint.suspended || hint.active) {
                hint.showMessage();
            } else {
                hint.hide();
            }
        }
    }

    /**
     * Fits the dialog window to the sidebarPanel area: its visible rectangle minus left, right and
     * top padding, with the bottom cut to the top of the sidebarItems bar's parent (or the
     * container itself). Nothing changes when either view is missing or not visible, or when the
     * area is empty.
     */
    public final void updatePosition() {
        Activity activity = this.activity;
        View fullVideo = activity.findViewById(R.id.sidebarPanel);
        LinearLayout container = activity.findViewById(R.id.sidebarItems);
        if (fullVideo == null || container == null) {
            return;
        }
        Rect windowPos = new Rect();
        Rect containerRect = new Rect();
        View containerView = container.getParent() instanceof View ? (View) container.getParent() : container;
        if (fullVideo.getGlobalVisibleRect(windowPos) && containerView.getGlobalVisibleRect(containerRect)) {
            windowPos.left += fullVideo.getPaddingLeft();
            windowPos.right -= fullVideo.getPaddingRight();
            windowPos.top += fullVideo.getPaddingTop();
            // Example: sidebarPanel visible at (0,100)-(1080,800), padding 16 left and right and 8
            // on top, container parent top at 700. The result is (16,108)-(1064,700), a 1048 by
            // 592 area.
            windowPos.bottom = containerRect.top;
            if (!windowPos.isEmpty()) {
                WindowManager windowManager = activity.getSystemService(WindowManager.class);
                android.view.WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
                Rect windowBounds = metrics.getBounds();
                WindowManager.LayoutParams attr = this.dialog.getWindow().getAttributes();
                // Global coordinates become offsets inside the current window bounds.
                int x = windowPos.left - windowBounds.left;
                int y = windowPos.top - windowBounds.top;
                // Attributes are written only when something differs, which avoids a window update
                // on every layout pass.
                if (attr.x != x || attr.y != y || attr.width != windowPos.width() || attr.height != windowPos.height()) {
                    attr.x = x;
                    attr.y = y;
                    attr.width = windowPos.width();
                    attr.height = windowPos.height();
                    this.dialog.getWindow().setAttributes(attr);
                }
                // When the activity has a different container, the old container's views are
                // detached. The new container is adopted, its current children are recorded as
                // detached, and the top is reattached.
                if (this.stack.container != container) {
                    this.stack.detachAll();
                    this.stack.container = container;
                    for (int i = 0; i < container.getChildCount(); ++i) {
                        this.stack.detached.add(container.getChildAt(i));
                    }
                    this.stack.reattachTop();
                }
            }
        }
    }
}
