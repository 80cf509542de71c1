/*
 * Runs a deferred action on a DriverItem for DriversActivity. Every mode currently opens the
 * confirmation dialog for that item.
 */
package jp.pridanex.emulator;

public final class DriverActionRunnable implements Runnable {
    public final DriversActivity activity;
    public final DriverEntry item;
    public final int mode;

    public DriverActionRunnable(final DriversActivity activity, final DriverEntry item,
            final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        final DriverEntry acc = item;
        final DriversActivity ace = activity;
        switch (mode) {
        case 0:
            ace.showConfirmDialog(acc);
            break;
        default:
            ace.showConfirmDialog(acc);
            break;
        }
    }
}
