/*
 * Keeps a FocusTrackingListener registered on the view's tree observer only while the view is
 * attached, adding it on attach and removing it on detach.
 */
package jp.pridanex.emulator;

import android.view.View;

public final class GlobalFocusAttachListener implements android.view.View.OnAttachStateChangeListener {
    public final jp.pridanex.emulator.FocusTrackingListener focusListener;
    public final android.view.ViewGroup view;
    public android.view.ViewTreeObserver observer;

    public GlobalFocusAttachListener(
            final android.view.ViewGroup view
    ) {
        this.view = view;
        this.focusListener = new jp.pridanex.emulator.FocusTrackingListener(view, 1);
    }

    @Override
    public final void onViewAttachedToWindow(
            View view
    ) {
        // The observer is stored so removal uses the same instance the listener was added to,
        // rather than whatever getViewTreeObserver returns later.
        this.observer = this.view.getViewTreeObserver();
        this.observer.addOnGlobalFocusChangeListener(this.focusListener);
    }

    @Override
    public final void onViewDetachedFromWindow(
            View view
    ) {
        android.view.ViewTreeObserver treeObserver = this.observer;
        // Skips removal if attach never ran or the stored observer is no longer alive, since a
        // dead ViewTreeObserver throws IllegalStateException when used.
        if (treeObserver == null || !treeObserver.isAlive()) {
            return;
        }
        this.observer.removeOnGlobalFocusChangeListener(this.focusListener);
    }
}
