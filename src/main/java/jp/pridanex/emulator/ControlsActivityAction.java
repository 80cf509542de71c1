/*
 * Runs one of two deferred steps on a ControlsActivity, chosen by mode: mode 0 calls handleBack
 * and every other mode calls finish.
 */
package jp.pridanex.emulator;

public final class ControlsActivityAction implements Runnable {
    public final int mode;
    public final ControlsActivity activity;

    public ControlsActivityAction(ControlsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ControlsActivity activity = this.activity;
        // Only 0 is special-cased; any nonzero mode, not just 1, finishes the activity.
        switch (mode) {
            case 0:
                int i = ControlsActivity.DEFAULT_SLOT;
                activity.handleBack();
                break;
            default:
                int slot = ControlsActivity.DEFAULT_SLOT;
                activity.finish();
                break;
        }
    }
}
