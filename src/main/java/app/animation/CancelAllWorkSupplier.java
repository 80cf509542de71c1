/*
 * Supplier whose kind selects what get does. Kinds 0 and 1 return the wrapped value (0 casts it to
 * LinearLayout first), 2 runs WorkRecordCleaner on a WorkerHandle, and any other kind clears all
 * pending work for a StopWorkRequest. That last path cancels notifications on newer platforms,
 * cancels every job the scheduler still holds, executes one shared statement between paired
 * database calls, and finally cleans expired work. Kinds that do work return Unit.INSTANCE.
 */
package app.animation;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;

import androidx.work.impl.WorkDatabase;

import cleanup.WorkRecordCleaner;
import dao.WorkInfoDao;
import functions.Supplier2;
import jobs.JobSchedulerHelper;
import jobs.NotificationHelper;
import kotlin.Unit;
import sql.SqlStatement;
import statements.SharedStatement;
import work.ExpiredWorkCleaner;
import work.StopWorkRequest;
import work.WorkerHandle;

import java.util.ArrayList;
import java.util.Iterator;

public final class CancelAllWorkSupplier implements Supplier2 {
    public final int kind;
    public final Object value;
    public CancelAllWorkSupplier(int kind, Object obj) {
        this.kind = kind;
        value = obj;
    }

    @Override
    public final Object get() {
        Object obj = Unit.INSTANCE;
        final Object value = this.value;
        switch (kind) {
            case 0:
                return (LinearLayout) value;
            case 1:
                return value;
            case 2:
                WorkRecordCleaner.clean((WorkerHandle) value);
                return obj;
            default:
                // Cancel every scheduled job, run the shared statement in a transaction, then clean up.
                StopWorkRequest stopWorkRequest = (StopWorkRequest) value;
                int sdkInt = Build.VERSION.SDK_INT;
                String str = JobSchedulerHelper.TAG;
                Context context = stopWorkRequest.context;
                // Notifications are cancelled only on API level 34 and above.
                if (sdkInt >= 34) {
                    NotificationHelper.notificationManager(context).cancelAll();
                }
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                ArrayList pendingJobs = JobSchedulerHelper.pendingJobs(context, jobScheduler);
                // A null or empty job list skips cancellation entirely.
                if (pendingJobs != null && !pendingJobs.isEmpty()) {
                    Iterator it = pendingJobs.iterator();
                    while (it.hasNext()) {
                        JobSchedulerHelper.cancelJob(jobScheduler, ((JobInfo) it.next()).getId());
                    }
                }
                WorkDatabase database = stopWorkRequest.database;
                WorkInfoDao workInfoDao = database.u();
                WorkDatabase workDatabase = workInfoDao.database;
                workDatabase.b();
                SharedStatement sharedStatement = workInfoDao.sharedStatement;
                // The acquired statement must go back to sharedStatement exactly once, which the
                // outer finally guarantees even if execute throws.
                SqlStatement statement = sharedStatement.acquire();
                try {
                    workDatabase.c();
                    // The inner finally guarantees k() runs after c() whether or not execute
                    // throws, while p() is reached only when execute succeeds.
                    try {
                        statement.execute();
                        workDatabase.p();
                    } finally {
                        workDatabase.k();
                    }
                } finally {
                    sharedStatement.release(statement);
                }
                // Runs only when the statement block above completed without throwing.
                ExpiredWorkCleaner.clean(stopWorkRequest.processor, database, stopWorkRequest.configuration);
                return obj;
        }
    }
}
