/*
 * renderView's DisposableEffect for the hosting view: registers the view and its shared press
 * state with KeyEventHandlers (so a key press elsewhere can clear the highlight) and clears the
 * state whenever the window loses focus. The CleanupAction it returns undoes both.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class ViewStateCallback implements V1.c_2 {
    /** The kind of binding the caller asks for (0: the hosting view's press state). */
    public final int kind;
    public final View view;
    public final ClearableState state;

    public ViewStateCallback(int kind, View view, ClearableState state) {
        this.kind = kind;
        this.view = view;
        this.state = state;
    }

    @Override
    public Object g(Object scope) {
        KeyEventHandlers.active.add(new ViewSelectionEntry(new WeakReference<>(view), new WeakReference<>(state)));
        WindowFocusListener listener = new WindowFocusListener(state);
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnWindowFocusChangeListener(listener);
        return new CleanupAction(state, observer, listener, 0);
    }
}
