/*
 * Runnable posted for DriversActivity. Mode 0 finishes the activity; any other mode sets
 * selectedRepositoryIndex to -1 and then calls refreshPage(false). The index is reset first so the
 * refresh runs with the cleared selection.
 */
package jp.pridanex.emulator;

public final class DriversRunnable implements Runnable {
    public final int mode;
    public final DriversActivity activity;

    public DriversRunnable(DriversActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                DriversActivity activity = this.activity;
                activity.repositoryIndex = -1;
                activity.refreshPage(false);
                return;
            default:
                DriversActivity activity2 = this.activity;
                activity2.repositoryIndex = -1;
                activity2.refreshPage(false);
                return;
        }
    }
}
