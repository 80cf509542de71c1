/*
 * Runnable that applies one overlay action chosen by mode: mode 0 sends a full key press to the
 * overlay, mode 1 dismisses it, and any other mode clears focus from the guide sidebar.
 */
package jp.pridanex.emulator;

import android.view.KeyEvent;

import app.animation.BladeView;

public final class ControllerKeyTask implements Runnable {
    public final int mode;
    public final HintState overlay;

    public ControllerKeyTask(HintState overlay, int mode) {
        this.mode = mode;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        int i = this.mode;
        HintState controllerOverlayView = this.overlay;
        switch (i) {
            case 0:
                // Key down followed by key up for keycode 96 (button A).
                for (int keyAction : new int[]{0, 1}) {
                    controllerOverlayView.handleKeyEvent(new KeyEvent(keyAction, 96));
                }
                break;
            case 1:
                controllerOverlayView.closeMenu();
                break;
            // Any mode other than 0 or 1 ends here; while the sidebar is expanded, its focus is
            // left untouched.
            default:
                BladeView guideSidebar = controllerOverlayView.profile;
                if (!guideSidebar.expanded) {
                    guideSidebar.clearFocus();
                    break;
                }
                break;
        }
    }
}
