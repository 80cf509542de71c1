/*
 * Posted work for WindowedAppActivity. Kind 0 calls prepareWindow. Any other kind clears the
 * pending-redraw flag and reapplies the window state only when the surface is valid.
 */
package jp.pridanex.emulator;

import android.view.SurfaceView;

public final class WindowedAppTask
implements Runnable {
    public final int kind;
    public final WindowedAppActivity activity;

    public WindowedAppTask(WindowedAppActivity windowedAppActivity, int n) {
        this.kind = n;
        this.activity = windowedAppActivity;
    }

    @Override
    public final void run() {
        WindowedAppActivity windowedAppActivity;
        boolean bl;
        boolean bl2;
        switch (this.kind) {
            default: {
                windowedAppActivity = this.activity;
                // The flag is cleared before the check, so a redraw skipped for lack of a valid
                // surface is not kept pending.
                windowedAppActivity.pendingRedraw.set(false);
                SurfaceView surfaceView = windowedAppActivity.surfaceView;
                bl2 = surfaceView != null && surfaceView.getHolder().getSurface().isValid();
                if (bl2) {
                    bl = false;
                    windowedAppActivity.applyWindowState(bl);
                }
                return;
            }
            // Case 0 has no body and ends the switch, so control reaches prepareWindow below; the
            // default branch returns before it.
            case 0: 
        }
        WindowedAppActivity.prepareWindow(this.activity);
    }
}
