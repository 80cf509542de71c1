/*
 * Runs one of three follow-up actions on a CompatibilityActivity, chosen by mode. In each mode,
 * value means something different: an interval in hours, a background-check generation, or a
 * message resource id.
 */
package jp.pridanex.emulator;

import android.content.Intent;

public final class CompatibilityTaskRunnable implements Runnable {
    public final int mode;
    public final CompatibilityActivity activity;
    public final int value;

    public CompatibilityTaskRunnable(CompatibilityActivity activity, int value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        int titleId = this.value;
        CompatibilityActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // Hours map to the preselected choice by value / 6 - 1, so 6 selects index 0 and
                // 24 selects index 3.
                new DialogBuilder(activity).setTitle(R.string.compat_backup_interval).setSingleChoiceItems(new String[]{"6 h", "12 h", "18 h", "24 h"}, (titleId / 6) - 1, new CompatibilityDialogListener(activity, 3)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 1:
                // Acts only when value still matches the activity's current check generation and
                // the activity is alive, so an outdated result is dropped.
                if (activity.loadSerial == titleId && !activity.isDestroyed()) {
                    if (!activity.isFinishing()) {
                        activity.loading = false;
                        activity.infoView.setText(R.string.compat_settings_desc);
                        activity.refreshSidebarMenu();
                        return;
                    }
                    return;
                }
                return;
            default:
                // The running flag is cleared before the lifecycle check, so it is reset even when
                // the activity is already going away.
                activity.busy = false;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.reloadContent();
                    // The completion broadcast is limited to this app's own package.
                    Intent finishedIntent = new Intent(DialogUtils.getCompatibilityFinishedAction(activity)).setPackage(activity.getPackageName());
                    activity.sendBroadcast(finishedIntent);
                    // A value of zero means no message dialog is shown.
                    if (titleId != 0) {
                        new DialogBuilder(activity).setMessage(titleId).setPositiveButton(android.R.string.ok, null).show();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
