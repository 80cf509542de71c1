/*
 * Callbacks waiting for a session's final status report. state 0: nothing started, 1: the
 * report runs and callbacks queue up, 2: done, so new callbacks run at once. drain hands the
 * queued callbacks over and marks the queue done.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;

public final class PendingQueue {
    public int state;
    public final ArrayList tasks = new ArrayList();

    public final synchronized ArrayList drain() {
        ArrayList drained = new ArrayList(tasks);
        tasks.clear();
        state = 2;
        return drained;
    }
}
