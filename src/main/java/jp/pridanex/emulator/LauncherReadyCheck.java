/*
 * Answers whether the launcher activity is free. Mode 0 is true only when the activity is not
 * paused, no permission request is pending, and nothing is launching, importing, exporting or
 * showing a dialog. Any other mode defers to isIdle.
 */
package jp.pridanex.emulator;

import java.util.function.BooleanSupplier;

public final class LauncherReadyCheck implements BooleanSupplier {
    public final LauncherActivity activity;
    public final int mode;

    public LauncherReadyCheck(
            final LauncherActivity activity,
            final int mode
    ) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean getAsBoolean() {
        final jp.pridanex.emulator.LauncherActivity activity = this.activity;

        switch (this.mode) {
            case 0: {
                return !activity.paused &&
                        !jp.pridanex.emulator.PermissionHelper.isRequestPending() &&
                        !activity.launching &&
                        !activity.importing &&
                        !activity.exporting &&
                        !activity.dialogShown;
            }
            default: {
                return activity.isIdle();
            }
        }
    }
}
