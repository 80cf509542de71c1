/*
 * Reports a load failure to GpuCompatibilityActivity. It carries the handle, stored as timestamp,
 * and the exception, so that the call can run later as a Runnable.
 */
package jp.pridanex.emulator;

public final class GpuErrorRunnable implements Runnable {
    public final int action;
    public final GpuCompatibilityActivity activity;
    public final long timestamp;
    public final Exception exception;
    public GpuErrorRunnable(GpuCompatibilityActivity activity, long handle, Exception exception, int type) {
        this.action = type;
        this.activity = activity;
        this.timestamp = handle;
        this.exception = exception;
    }
    @Override
    public final void run() {
        Exception exception = this.exception;
        long timestamp = this.timestamp;
        GpuCompatibilityActivity activity = this.activity;
        int actionId = this.action;
        // Every action code ends in the same onLoadFailed call with the stored timestamp and
        // exception.
        if (actionId != 0) {
            activity.onLoadFailed(timestamp, exception);
            return;
        }
        activity.onLoadFailed(timestamp, exception);
    }
}
