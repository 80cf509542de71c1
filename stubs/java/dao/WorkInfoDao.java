/*
 * Stands in for WorkManager's WorkSpecDao (renamed): the queries on the WorkSpec table. Its shared
 * statement is resetScheduledState: every unfinished work (not succeeded, failed or cancelled)
 * goes back to "scheduling not requested".
 */
package dao;

import androidx.work.impl.WorkDatabase;

import statements.SharedStatement;

public final class WorkInfoDao {
    public final WorkDatabase database;
    public final SharedStatement sharedStatement;

    public WorkInfoDao(WorkDatabase database) {
        this.database = database;
        this.sharedStatement = new SharedStatement(database, "UPDATE WorkSpec SET schedule_requested_at = -1 WHERE state NOT IN (2, 3, 5)");
    }
}
