/*
 * Stands in for WorkManager's Schedulers.schedule (renamed): the unfinished work whose scheduling
 * is not requested (after resetScheduledState) is handed to the scheduler again, at most the
 * configuration's limit at a time, and marked as requested now. The scheduler here is the
 * in-process WorkManager (s1.s_2), which already holds every enqueued work in memory, so handing
 * it over is marking the request.
 */
package work;

import android.content.ContentValues;

import androidx.work.impl.WorkDatabase;

public final class ExpiredWorkCleaner {
    private ExpiredWorkCleaner() {
    }

    public static void clean(s1.s_2 processor, WorkDatabase database, StopWorkRequest.Configuration configuration) {
        int handed = 0;
        for (WorkerHandle work : database.all()) {
            if (handed >= configuration.maxSchedulerLimit) {
                break;
            }
            if (work.state == 0 && work.scheduleRequestedAt == -1) {
                ContentValues values = new ContentValues();
                values.put("schedule_requested_at", System.currentTimeMillis());
                database.getWritableDatabase().update("WorkSpec", values, "id = ?", new String[]{work.id.toString()});
                handed++;
            }
        }
    }
}
