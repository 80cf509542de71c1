/*
 * A back or cancel step for an activity, picked by mode: 0 closes the driver manager
 * (DriversActivity, whose sidebar only allows it while no job runs); 2 cancels the touch layout
 * editor of a ControlsActivity through handleBack, which asks before dropping unsaved changes.
 */
package jp.pridanex.emulator;

public final class ActivityAction implements Runnable, V1.a_2 {
    public final Object target;
    public final int mode;

    public ActivityAction(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            ((DriversActivity) target).finish();
        } else {
            ((ControlsActivity) target).handleBack();
        }
    }

    @Override
    public final Object a() {
        run();
        return I1.o_2.a;
    }
}
