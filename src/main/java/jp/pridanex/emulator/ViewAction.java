/*
 * Deferred step for a GamepadOverlayView, chosen by mode. Mode 0 polls the menu-button timer,
 * modes 1 and 2 fade the idle overlay, and any other mode refreshes every active pointer and emits
 * a frame if one changed.
 */
package jp.pridanex.emulator;

import android.os.SystemClock;

public final class ViewAction implements Runnable {
    public final int mode;
    public final GamepadOverlayView view;

    public ViewAction(GamepadOverlayView gamepadOverlayView, int mode) {
        this.mode = mode;
        this.view = gamepadOverlayView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GamepadOverlayView gamepadOverlayView = this.view;
                // The next poll is scheduled only while the view is attached, shown and focused;
                // if any check fails, nothing is rescheduled.
                if (gamepadOverlayView.isAttachedToWindow() && gamepadOverlayView.isShown() && gamepadOverlayView.hasWindowFocus()) {
                    long jUptimeMillis = SystemClock.uptimeMillis();
                    SleepTimer sleepTimer = gamepadOverlayView.menuButtonVisibility;
                    Long lRemainingMillis = sleepTimer.remainingMillis(jUptimeMillis);
                    // A null remaining time skips this step; at 0 the timer's autoRestart is
                    // cleared before its callbacks run.
                    if (lRemainingMillis != null && lRemainingMillis.longValue() == 0) {
                        sleepTimer.autoRestart = false;
                        sleepTimer.runCallbacks();
                    }
                    gamepadOverlayView.scheduleStatusPoll();
                    break;
                }
                break;
            case 1:
                GamepadOverlayView gamepadOverlayView2 = this.view;
                // Fading happens only while visibility is 0 and no pointer is active: mode 1 dims
                // to 0.35 and queues idleRunnable 3 s later, and mode 2 goes fully transparent.
                if (gamepadOverlayView2.getVisibility() == 0 && gamepadOverlayView2.activePointers.isEmpty()) {
                    gamepadOverlayView2.fadeAlpha = 0.35f;
                    gamepadOverlayView2.applyOverlayState();
                    gamepadOverlayView2.hideHandler.postDelayed(gamepadOverlayView2.idleRunnable, 3000L);
                    break;
                }
                break;
            case 2:
                GamepadOverlayView gamepadOverlayView3 = this.view;
                if (gamepadOverlayView3.getVisibility() == 0 && gamepadOverlayView3.activePointers.isEmpty()) {
                    gamepadOverlayView3.fadeAlpha = 0.0f;
                    gamepadOverlayView3.applyOverlayState();
                    break;
                }
                break;
            default:
                W1.p_2 changed = new W1.p_2();
                final GamepadOverlayView gamepadOverlayView4 = this.view;
                // Each pointer is replaced by the result of PointerUpdater; a frame is emitted
                // only when the shared changed object reports a change and visibility is 0.
                gamepadOverlayView4.activePointers.replaceAll((new PointerUpdater(0, changed))::update);
                if (changed.d && gamepadOverlayView4.getVisibility() == 0) {
                    gamepadOverlayView4.emitFrame();
                    break;
                }
                break;
        }
    }
}
