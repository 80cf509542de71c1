/*
 * Stands in for WorkManager's WorkInfo record (renamed): one work's id, worker class, state
 * (WorkInfo.State ordinal: 0 enqueued, 1 running, 2 succeeded, 3 failed, 4 blocked, 5 cancelled),
 * tags and the time its scheduling was requested (-1: not yet), as its database holds them.
 */
package work;

import androidx.work.impl.WorkDatabase;

import java.util.Set;
import java.util.UUID;

public final class WorkerHandle {
    public final WorkDatabase database;
    public final UUID id;
    public final String workerClassName;
    public final int state;
    public final Set<String> tags;
    public final long scheduleRequestedAt;

    public WorkerHandle(WorkDatabase database, UUID id, String workerClassName, int state, Set<String> tags, long scheduleRequestedAt) {
        this.database = database;
        this.id = id;
        this.workerClassName = workerClassName;
        this.state = state;
        this.tags = tags;
        this.scheduleRequestedAt = scheduleRequestedAt;
    }

    public boolean isFinished() {
        return state == 2 || state == 3 || state == 5;
    }

    @Override
    public String toString() {
        return "WorkInfo{id='" + id + "', state=" + state + ", tags=" + tags + "}";
    }
}
