/*
 * Stands in for WorkManager's WorkManagerImpl (renamed) on the side of its records: the process's
 * context, work database, processor (the in-process WorkManager, s1.s_2, which enqueues and runs
 * the work) and configuration. The running side reports each work's state through report, which
 * stores it in the database and publishes the list of all works' records to the LiveData that
 * getLiveStatus gives (on the main thread).
 */
package work;

import android.content.Context;

import androidx.lifecycle.B_2;
import androidx.work.impl.WorkDatabase;

import java.util.Set;
import java.util.UUID;

public final class StopWorkRequest {
    /** WorkManager's Configuration: how many works are handed to the scheduler at once. */
    public static final class Configuration {
        public final int maxSchedulerLimit = 20;
    }

    private static StopWorkRequest instance;

    public final Context context;
    public final WorkDatabase database;
    public final s1.s_2 processor;
    public final Configuration configuration = new Configuration();
    private final B_2 status = new B_2();

    private StopWorkRequest(Context context) {
        this.context = context;
        this.database = new WorkDatabase(context);
        this.processor = s1.s_2.I(context);
        status.setValue(database.all());
    }

    public static synchronized StopWorkRequest getInstance(Context context) {
        if (instance == null) {
            Context application = context.getApplicationContext();
            instance = new StopWorkRequest(application != null ? application : context);
        }
        return instance;
    }

    /** The records of all works, updated whenever a work's state changes. */
    public B_2 getLiveStatus() {
        return status;
    }

    /** Records a work's state (see WorkerHandle) and publishes the new list. */
    public synchronized void report(UUID id, String workerClassName, int state, Set<String> tags) {
        database.put(id, workerClassName, state, tags);
        status.setValue(database.all());
    }
}
