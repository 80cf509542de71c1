/*
 * Applies a background operation's outcome to the emulator activity, storing the new toggle value
 * on success and showing a long toast on failure.
 */
package jp.pridanex.emulator;

import android.widget.Toast;

/// Publishes the result of a background emulator operation on the UI thread.
public final class EmulatorUpdateRunnable implements Runnable {
    public final EmulatorActivity activity;
    public final boolean success;
    public final boolean value;

    /// Captures the emulator activity and the operation result.
    public EmulatorUpdateRunnable(EmulatorActivity activity, boolean success, boolean value) {
        this.activity = activity;
        this.success = success;
        this.value = value;
    }

    /// Applies the operation result.
    ///
    /// The method clears the pending flag, ignores results for an activity that
    /// is going away, and shows a message on failure.
    @Override
    public void run() {
        final EmulatorActivity activity = this.activity;
        final boolean success = this.success;
        final boolean value = this.value;
        // The flag is cleared before the lifecycle check, so another operation can start even when
        // this result is discarded.
        activity.taskPending = false;
        if (activity.isFinishing() || activity.isDestroyed() || activity.closing) return;
        // value is read only when success is true; on failure toggleEnabled keeps its previous
        // value.
        if (success) activity.toggleEnabled = value;
        else Toast.makeText(activity, R.string.vulkan_update_failed, Toast.LENGTH_LONG).show();
    }
}
