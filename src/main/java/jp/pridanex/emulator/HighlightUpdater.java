/*
 * Keeps a highlight drawable on the right view inside an adapter-backed list before each draw. It
 * finds the row for a stored adapter position and walks a recorded path of child indices to the
 * target view. If that view still carries the expected key, it moves the highlight overlay onto it
 * whenever recycling has swapped the view; otherwise it clears the highlight. It always returns
 * true, so drawing is never cancelled.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Objects;

public final class HighlightUpdater implements ViewTreeObserver.OnPreDrawListener {
    public final AccessibilityUtil overlayHolder;
    public final AdapterView adapterView;
    public final android.widget.Adapter adapter;
    public final int position;
    public final ArrayList childPath;

    public HighlightUpdater(AccessibilityUtil overlayHolder, AdapterView adapterView,
                            android.widget.Adapter adapter, int position, ArrayList childPath) {
        this.overlayHolder = overlayHolder;
        this.adapterView = adapterView;
        this.adapter = adapter;
        this.position = position;
        this.childPath = childPath;
    }

    @Override
    public final boolean onPreDraw() {
        // Once cleared there is no target, and the listener does nothing.
        if (overlayHolder.highlightedView != null) {
            // A detached list or a replaced adapter means the recorded position no longer applies.
            if (!adapterView.isAttachedToWindow() || adapterView.getAdapter() != adapter) {
                overlayHolder.clearHighlight();
                return true;
            }
            int ic = adapterView.getFirstVisiblePosition();
            // Converts adapter position to child index: position 12 with first visible 10 gives
            // child 2. A row scrolled off screen yields null, and the highlight is cleared.
            View cv = adapterView.getChildAt(position - ic);
            // Walk down from the list row to the highlighted view, innermost index last.
            for (int i = childPath.size() - 1; i >= 0; i--) {
                if (cv instanceof ViewGroup) {
                    cv = ((ViewGroup) cv).getChildAt((Integer) childPath.get(i));
                } else {
                    // A non-group partway down ends the walk with null.
                    cv = null;
                }
            }
            // The view must be enabled and its key must match, so a recycled row now showing
            // another item fails.
            if (cv != null && cv.isEnabled() && Objects.equals(overlayHolder.highlightedSpan, AccessibilityUtil.spanTagOf(cv))) {
                if (cv != overlayHolder.highlightedView) {
                    // Moves the highlight from the old instance to the new one, resizes it to that
                    // view and runs the view's action, if any, once.
                    overlayHolder.highlightedView.getOverlay().remove(overlayHolder.highlightDrawable);
                    overlayHolder.highlightedView = cv;
                    overlayHolder.highlightDrawable.setBounds(0, 0, overlayHolder.highlightedView.getWidth(), overlayHolder.highlightedView.getHeight());
                    overlayHolder.highlightedView.getOverlay().add(overlayHolder.highlightDrawable);
                    var task = AccessibilityUtil.findClickAction(overlayHolder.highlightedView);
                    if (task != null) {
                        task.run();
                    }
                }
                return true;
            }
            overlayHolder.clearHighlight();
        }
        return true;
    }
}
