/*
 * Starts the trace loader on a new thread the first time the surface reports a positive size. The
 * activity's loaderStarted flag makes later size changes a no-op, and creating or destroying the
 * surface does nothing.
 */
package jp.pridanex.emulator;

import android.view.SurfaceHolder;
import android.widget.FrameLayout;

public final class TraceSurfaceCallback implements SurfaceHolder.Callback {
    public final TraceActivity activity;
    public final FrameLayout frame;
    public final WindowSurfaceView surfaceView;

    public TraceSurfaceCallback(final TraceActivity activity, final FrameLayout frame, final WindowSurfaceView surfaceView) {
        this.activity = activity;
        this.frame = frame;
        this.surfaceView = surfaceView;
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // A 0 by 0 change is ignored, so loading waits for a real size.
        if (!activity.loaderStarted && width > 0 && height > 0) {
            // The flag is set before the thread starts, so a second change arriving quickly cannot
            // start a second loader.
            activity.loaderStarted = true;
            new Thread(new ActionRunnable(this, frame, surfaceView, 1), "Trace loader").start();
        }
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
    }
}
