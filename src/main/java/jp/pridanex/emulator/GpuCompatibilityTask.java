/*
 * Queries GPU compatibility data on a background executor and hands the result back to
 * GpuCompatibilityActivity, using request ids to ignore outdated work. Kind 0 runs the query and
 * posts a result or error task. Any other kind starts a fresh query, but only if its id is still
 * the activity's current one.
 */
package jp.pridanex.emulator;

import android.os.Bundle;

public final class GpuCompatibilityTask implements Runnable {
  public final int taskKind;
  public final GpuCompatibilityActivity activity;
  public final long requestId;
  public final Bundle savedState;

  public GpuCompatibilityTask(final GpuCompatibilityActivity activity, final long requestId,
          final Bundle savedState, final int taskKind) {
    this.taskKind = taskKind;
    this.activity = activity;
    this.requestId = requestId;
    this.savedState = savedState;
  }

  @Override
  public final void run() {
    GpuCompatibilityActivity activity;
    switch (this.taskKind) {
      case 0:
        final long requestId = this.requestId;
        final Bundle savedState = this.savedState;
        @SuppressWarnings("unused")
        final int defaultValue = GpuCompatibilityActivity.DEFAULT_FLAGS;
        activity = this.activity;

        try {
          // Both the result and the error post carry requestId, so replies that no longer match
          // can be discarded.
          final String[][] extensions = activity.settings.readEntries();
          activity.runOnUiThread(new UiTaskRunnable(activity, requestId, extensions, savedState, 2));
        } catch (Exception ex) {
          activity.runOnUiThread(new GpuErrorRunnable(activity, requestId, ex, 0));
        }
        return;
      default:
        activity = this.activity;
        final long requestIdx = activity.requestId;
        if (this.requestId == requestIdx && !activity.isFinishing() && !activity.isDestroyed()) {
          final Bundle state = this.savedState;
          // Incrementing the id first makes any reply to the earlier request stale. busy is set
          // before the background query is submitted.
          final long newRequestId = ++activity.requestId;
          activity.busy = true;
          final GpuCompatibilityTask task =
              new GpuCompatibilityTask(activity, newRequestId, state, 0);
          GameSettings.executor.execute(task);
        }

        return;
    }
  }
}
