/*
 * A driver manager step run on the UI thread after background work. Kind 19 asks to remove the
 * installed driver package the removal check found (TaskRunner 8): Delete runs the removal
 * (DialogClickListener4 kind 11), Cancel or back reloads the list.
 */
package jp.pridanex.emulator;

public final class DriverUiRunnable implements Runnable {
    public final int kind;
    public final DriversActivity activity;
    public final Object payload;

    public DriverUiRunnable(int kind, DriversActivity activity, Object payload) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        DriversActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        DriverItem driver = (DriverItem) payload;
        new DialogBuilder(activity)
                .setTitle(driver.value)
                .setMessage(R.string.profiles_remove_dialog_message)
                .setPositiveButton(R.string.delete, new DialogClickListener4(11, activity, driver))
                .setNegativeButton(android.R.string.cancel, new DialogClickListener6(3, activity))
                .setOnCancelListener(new DialogCancelAction(2, activity))
                .show();
    }
}
