/*
 * Starts the emulator surface once: the first size change with positive width and height, while
 * the activity is not exiting, sets the activity's surfaceStarted flag and posts a kind-4 task to
 * the view.
 */
package jp.pridanex.emulator;

import android.view.SurfaceHolder;

public final class SurfaceCallback implements SurfaceHolder.Callback {

    public final EmulatorActivity activity;
    public final WindowSurfaceView surfaceView;

    public SurfaceCallback(EmulatorActivity activity, WindowSurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
    }

    public @Override void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    public @Override void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        // Zero-sized surfaces are ignored, and the shared flag turns every later size change into
        // a no-op.
        if (activity.exiting || activity.surfaceStarted || w <= 0 || h <= 0) {
            return;
        }
        activity.surfaceStarted = true;
        surfaceView.post(new DispatchRunnable3(4, this));
    }

    public @Override void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
