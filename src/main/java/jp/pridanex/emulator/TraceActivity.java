/*
 * GPU trace viewer: runs the native trace viewer on a WindowSurfaceView for the trace file named
 * by the trace_path extra. Once the surface has a size, TraceSurfaceCallback loads the viewer on
 * the "Trace loader" thread (shouldUseAngle decides whether the surface can be used); on success
 * startTrace opens the trace and keeps the viewer's native pages open in the hint overlay.
 */
package jp.pridanex.emulator;

import android.util.Log;
import android.view.Surface;
import android.widget.FrameLayout;

import java.io.File;

public final class TraceActivity extends WindowedAppActivity {
    public boolean loaderStarted;
    public boolean traceOpened;

    /** Opens the trace file on the surface; false when the viewer cannot show it. */
    public static native boolean openTraceNative(String tracePath, Surface surface);

    /** Opens the trace, then keeps the viewer's pages shown (PeriodicTask polls every 50 ms). */
    public final Runnable startTrace = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isDestroyed() || traceOpened) return;
            traceOpened = openTraceNative(getIntent().getStringExtra("trace_path"), surfaceView.getHolder().getSurface());
            if (!traceOpened) {
                Log.w("X360Trace", "Trace viewer could not open the trace");
                finish();
                return;
            }
            handler.post(new PeriodicTask(-1, TraceActivity.this));
        }
    };

    /**
     * Runs on the loader thread: the viewer can start only with a valid surface and a readable
     * trace file.
     */
    public static boolean shouldUseAngle(TraceActivity activity, WindowSurfaceView surfaceView) {
        String path = activity.getIntent().getStringExtra("trace_path");
        return surfaceView != null && surfaceView.getHolder().getSurface().isValid()
                && path != null && new File(path).canRead();
    }

    @Override
    public void onWindowPrepared(FrameLayout frame, WindowSurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(new TraceSurfaceCallback(this, frame, surfaceView));
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
