/*
 * Teardown step that undoes earlier registrations; kind chooses how owner, view and listener are
 * interpreted.
 */
package jp.pridanex.emulator;

import android.view.ViewTreeObserver;

public final class CleanupAction implements D.J_2 {
    public CleanupAction(Object owner, Object view, Object listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void a() {
        Object listener;

        switch (this.kind) {
            // Clears the state, runs a DispatchFunction over KeyEventHandlers.active, then removes
            // the focus listener. Removal is attempted only while the observer is alive, because a
            // ViewTreeObserver that is no longer alive throws on listener changes.
            case 0:
                final ClearableState undoSignal = (ClearableState)this.owner;
                undoSignal.clear();
                J1.u_2.T(KeyEventHandlers.active, new DispatchFunction(1, undoSignal));
                ViewTreeObserver viewTreeObserver = (ViewTreeObserver)this.view;
                if (viewTreeObserver.isAlive()) {
                    listener = this.listener;
                    viewTreeObserver.removeOnWindowFocusChangeListener((WindowFocusListener) listener);
                }
                break;
            default:
                // Detaches the observer from the lifecycle owner, then marks the controller
                // released before releasing its player and clearing its surface texture listener.
                PlaybackLifecycleObserver observer = (PlaybackLifecycleObserver)this.view;
                ((androidx.lifecycle.u_2)this.owner).f(observer);
                PlaybackController receiver = (PlaybackController)this.listener;
                receiver.released = true;
                receiver.releasePlayer();
                receiver.setSurfaceTextureListener(null);
        }
    }

    /**
     * A kind of 0 selects the focus-listener teardown, and any other value selects the playback
     * teardown.
     */
    public final int kind;
    public final Object owner;
    public final Object view;
    public final Object listener;
}
