/*
 * Dispatches one call on a ControllerShortcutsActivity by mode: 0 reloads the shortcut list, 3
 * asks to clear all shortcuts of the title, and 2 and 4 to clear the current one. Mode 1 or any
 * other value closes the activity.
 */
package jp.pridanex.emulator;

public final class ControllerShortcutsRunnable implements Runnable {
    public final int mode;
    public final ControllerShortcutsActivity activity;

    public ControllerShortcutsRunnable(ControllerShortcutsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ControllerShortcutsActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.runJob(new SessionCallbacks(activity));
                return;
            case 1:
                // Closing is skipped while the activity reports itself busy.
                if (!activity.busy) {
                    activity.finish();
                }
                return;
            case 2:
                activity.confirmClear(false);
                return;
            case 3:
                activity.confirmClear(true);
                return;
            case 4:
                activity.confirmClear(false);
                return;
            default:
                if (!activity.busy) {
                    activity.finish();
                }
                return;
        }
    }
}
