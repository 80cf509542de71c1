/*
 * Dispatches one call on a ControllerShortcutsActivity by mode: 0 refreshes the list, 3 updates
 * state with true, and 2 and 4 update it with false. Mode 1 or any other value closes the
 * activity.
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
                activity.refreshList();
                return;
            case 1:
                // Closing is skipped while the activity reports itself busy.
                if (!activity.busy) {
                    activity.finish();
                }
                return;
            case 2:
                activity.updateState(false);
                return;
            case 3:
                activity.updateState(true);
                return;
            case 4:
                activity.updateState(false);
                return;
            default:
                if (!activity.busy) {
                    activity.finish();
                }
                return;
        }
    }
}
