/*
 * Restores saved view state once a view is laid out and has window focus. It acts as a pre-draw
 * listener and walks the view tree through SettingsTransfer.walkViews. It works on a copy of the
 * saved Bundle and follows the view's current ViewTreeObserver across attach events. When
 * restoring finishes or the view is detached, it removes itself from the observers, from the view
 * and from the view_state_restorer tag.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public final class ViewStateRestorer implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final View view;
    public final Bundle state;
    public boolean restored;
    public ViewTreeObserver observer;

    public ViewStateRestorer(View view, Bundle savedInstanceState) {
        this.view = view;
        // Copying the Bundle keeps later changes to the caller's bundle from affecting what gets
        // restored.
        this.state = new Bundle(savedInstanceState);
        this.observer = view.getViewTreeObserver();
        view.addOnAttachStateChangeListener(this);
    }

    public final void unregister() {
        // The observer captured earlier may no longer be the view's current one. The listener is
        // removed from both when they differ and are still alive, so no registration is left
        // behind.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(ViewStateRestorer.this);
        }

        var view = this.view;
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer != this.observer && observer.isAlive()) {
            observer.removeOnPreDrawListener(ViewStateRestorer.this);
        }
        view.removeOnAttachStateChangeListener(ViewStateRestorer.this);
        if (view.getTag(R.id.view_state_restorer) == ViewStateRestorer.this) {
            view.setTag(R.id.view_state_restorer, null);
        }
    }

    @Override
    public final boolean onPreDraw() {
        var view = this.view;
        // Returning true lets the frame draw unchanged. The restore waits for a later pre-draw,
        // once the view has a width, no pending layout and window focus.
        if (view.getWidth() == 0 || view.isLayoutRequested() || !view.hasWindowFocus()) {
            return true;
        }
        var state = this.state;
        Bundle contexts = state.getBundle("contexts");
        if (contexts != null) {
            boolean[] restored = new boolean[]{false};
            String key = "";
            TaskRunner restoreAction = new TaskRunner(18, contexts, restored);
            SettingsTransfer.walkViews(view, key, restoreAction);
            if (restored[0]) {
                unregister();
                return true;
            }
        }
        // The first full pass sets restored and returns false, which cancels that frame. The next
        // qualifying pre-draw runs the finishing walk and unregisters.
        if (restored) {
            SettingsTransfer.walkViews(view, "", new ViewStateRestorer2(ViewStateRestorer.this, 1));
            unregister();
            return true;
        }

        boolean[] handled = new boolean[]{false};
        SettingsTransfer.walkViews(view, "", new TaskRunner(19, ViewStateRestorer.this, handled));
        if (handled[0]) {
            return true;
        }
        ArrayList views = new ArrayList();
        var focusedView = new View[]{null};
        SettingsTransfer.walkViews(view, "", new DispatchTask(ViewStateRestorer.this, focusedView, views, 5));
        View focusedView2 = focusedView[0];
        // When the walk picked no view but focus was saved, this falls back to the saved ordinal,
        // clamped to the collected list. For example, ordinal 7 with 3 views picks index 2.
        if ((focusedView2 == null) && state.containsKey("focus") && !views.isEmpty()) {
            int _focusedView = state.getInt("focusOrdinal");
            focusedView2 = (View) views.get(Math.min(_focusedView, views.size() - 1));
        }
        if (focusedView2 != null) {
            focusedView2.requestFocusFromTouch();
        }
        restored = true;
        SettingsTransfer.walkViews(view, "", new ViewStateRestorer2(ViewStateRestorer.this, 0));
        return false;
    }

    @Override
    public final void onViewAttachedToWindow(View ignored) {
        observer = view.getViewTreeObserver();
    }

    @Override
    public final void onViewDetachedFromWindow(View ignored) {
        unregister();
    }
}
