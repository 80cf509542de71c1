/*
 * Runnable holding a DriverProbeActivity and a path, where type chooses the job: 0 runs the static
 * probe on the path, and any other value hands the path to finishProbe.
 */
package jp.pridanex.emulator;

public final class DriverProbeTask implements Runnable {
    public final DriverProbeActivity activity;
    public final String path;
    public final int type;

    public DriverProbeTask(DriverProbeActivity driverProbeActivity, String str, int i) {
        this.type = i;
        this.activity = driverProbeActivity;
        this.path = str;
    }

    @Override
    public final void run() {
        String str = this.path;
        DriverProbeActivity driverProbeActivity = this.activity;
        switch (this.type) {
            case 0:
                DriverProbeActivity.runProbe(driverProbeActivity, str);
                break;
            default:
                // finishProbe is skipped once the activity is finishing or destroyed, so a late
                // result does not touch a closed screen.
                if (!driverProbeActivity.isFinishing() && !driverProbeActivity.isDestroyed()) {
                    driverProbeActivity.finishProbe(str);
                    break;
                }
                break;
        }
    }
}
