/* Stands in for WorkManager's pruning of a finished work's record (renamed): the row of finished work is deleted. */
package cleanup;

import work.WorkerHandle;

public final class WorkRecordCleaner {
    private WorkRecordCleaner() {
    }

    public static void clean(WorkerHandle handle) {
        if (handle.isFinished()) {
            handle.database.delete(handle.id);
        }
    }
}
