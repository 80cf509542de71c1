/*
 * The full-screen surface that a native windowed app (the emulator or the trace viewer) draws
 * into. It takes focus so keys reach the activity while no other view wants them, and keeps the
 * screen on while it is shown.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.SurfaceView;

public final class WindowSurfaceView extends SurfaceView {

    public WindowSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }
}
