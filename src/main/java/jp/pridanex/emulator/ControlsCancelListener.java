/*
 * Uses the captured request number as a token, so only the listener made for the activity's latest
 * request can cancel anything.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Cancels the pending background task when its dialog is cancelled, if the request is still the current one.
 */
public final class ControlsCancelListener implements DialogInterface.OnCancelListener {
    public final long requestId;
    @NonNull
    public final ControlsActivity activity;

    public ControlsCancelListener(final long requestId, @NonNull final ControlsActivity activity) {
        this.requestId = requestId;
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (requestId != activity.requestId) {
            return;
        }

        // The id is advanced before the task is cancelled. A second cancel from this listener, or
        // any cancel from an older one, then fails the check above and returns. For example,
        // listener 5 cancels, the id becomes 6, and 5 can no longer act.
        activity.requestId++;
        final Future<?> task = activity.pendingTask;
        if (task != null) {
            // cancel(true) interrupts the worker if it is already running. When no task is
            // pending, nothing is cancelled.
            task.cancel(true);
        }
    }
}
