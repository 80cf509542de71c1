/*
 * Runs when the touch menu button's visibility time of MenuTouchOverlay may have run out: once
 * none is left the timer stops restarting and tells its listeners, so the button hides; the
 * overlay then schedules the next check.
 */
package jp.pridanex.emulator;

import android.os.SystemClock;

public final class OverlayTask implements Runnable {
    public final int kind;
    public final MenuTouchOverlay overlay;

    public OverlayTask(int kind, MenuTouchOverlay overlay) {
        this.kind = kind;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        SleepTimer timer = overlay.menuVisibility;
        Long remaining = timer.remainingMillis(SystemClock.uptimeMillis());
        if (remaining != null && remaining == 0L) {
            timer.autoRestart = false;
            timer.runCallbacks();
        }
        overlay.scheduleRefresh();
    }
}
