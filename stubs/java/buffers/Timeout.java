/*
 * Stands in for okio's Timeout (renamed): a limit on how long one operation may block (timeout)
 * and an absolute System.nanoTime() by which all of them must be done (deadline).
 */
package buffers;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class Timeout {
    private long timeoutNanos;
    private boolean hasDeadline;
    private long deadlineNanoTime;

    /** Each operation may block at most this long; 0 means no limit. */
    public Timeout timeout(long timeout, TimeUnit unit) {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0: " + timeout);
        }
        timeoutNanos = unit.toNanos(timeout);
        return this;
    }

    /** All operations must end by this System.nanoTime() value. */
    public Timeout deadline(long deadlineNanoTime) {
        this.hasDeadline = true;
        this.deadlineNanoTime = deadlineNanoTime;
        return this;
    }

    /** Nanoseconds the next operation may block, 0 for no limit; throws once the deadline has passed. */
    long nextWaitNanos() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("interrupted");
        }
        if (!hasDeadline) {
            return timeoutNanos;
        }
        long left = deadlineNanoTime - System.nanoTime();
        if (left <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
        return timeoutNanos == 0 ? left : Math.min(timeoutNanos, left);
    }
}
