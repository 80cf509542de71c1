/*
 * UI-thread step of the trace viewer's loader (ActionRunnable 1): when the loader found the
 * surface and trace usable, the trace is opened on the surface still shown in the host frame;
 * otherwise the viewer closes. mode is kept as passed (3).
 */
package jp.pridanex.emulator;

import android.util.Log;
import android.widget.FrameLayout;

public final class TraceSurfaceTask implements Runnable {
    public final TraceSurfaceCallback callback;
    public final FrameLayout host;
    public final boolean usable;
    public final WindowSurfaceView surfaceView;
    public final int mode;

    public TraceSurfaceTask(TraceSurfaceCallback callback, FrameLayout host, boolean usable, WindowSurfaceView surfaceView, int mode) {
        this.callback = callback;
        this.host = host;
        this.usable = usable;
        this.surfaceView = surfaceView;
        this.mode = mode;
    }

    @Override
    public final void run() {
        TraceActivity activity = callback.activity;
        if (activity.isFinishing() || activity.isDestroyed() || surfaceView.getParent() != host) {
            return;
        }
        if (usable) {
            activity.startTrace.run();
        } else {
            Log.w("X360Trace", "Trace surface or file unusable");
            activity.finish();
        }
    }
}
