/* Stands in for the obfuscated androidx.work.impl.WorkManagerImpl: enqueues, schedules, runs and
 * cancels the app's background work in this process. Requests wait for their initial delay and
 * their network constraint, then run on a background thread; a worker asking for a retry runs
 * again after an exponential backoff (30 s doubling, at most 5 h); periodic work runs again every
 * interval. Unique names and tags work as in WorkManager. The shrinker stores the periodic policy
 * enum as ordinal + 1: 1 REPLACE, 2 KEEP, 3 UPDATE, 4 CANCEL_AND_REENQUEUE.
 *
 * A worker (androidx.work.Worker) is built through its (Context, WorkerParameters) constructor and
 * its a() (doWork) runs on a worker thread; a cancelled running worker is told to stop. Each state
 * change (WorkInfo.State ordinal: 0 enqueued, 1 running, 2 succeeded, 3 failed, 5 cancelled) is
 * reported to the work records (work.StopWorkRequest), which publish it to the app. */
package s1;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class s_2 extends A1.f_2 {
    private static final String TAG = "WM-WorkManagerImpl";
    private static final long BACKOFF_MILLIS = 30_000L;
    private static final long MAX_BACKOFF_MILLIS = TimeUnit.HOURS.toMillis(5);
    private static final long CONSTRAINT_RECHECK_MILLIS = 30_000L;
    private static final int POLICY_REPLACE = 1;
    private static final int POLICY_KEEP = 2;
    private static final int POLICY_UPDATE = 3;
    private static final int POLICY_CANCEL_AND_REENQUEUE = 4;
    private static final int STATE_ENQUEUED = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_SUCCEEDED = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_CANCELLED = 5;

    private static s_2 instance;

    private final Context context;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(daemon("WM-scheduler"));
    private final ExecutorService workers = Executors.newFixedThreadPool(
            Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), daemon("WM-worker"));
    private final Map<String, Work> byName = new HashMap<>();
    private final List<Work> all = new ArrayList<>();

    private s_2(Context context) {
        this.context = context;
    }

    /** getInstance(context): the one WorkManager of the process. */
    public static synchronized s_2 I(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Another application (each test under Robolectric makes one) is another process.
        if (instance == null || instance.context != application) {
            instance = new s_2(application);
        }
        return instance;
    }

    /** cancelAllWorkByTag(tag). */
    public void G(String tag) {
        List<Work> cancelled = new ArrayList<>();
        synchronized (this) {
            for (Work work : new ArrayList<>(all)) {
                if (work.tags.contains(tag)) {
                    cancel(work);
                    cancelled.add(work);
                }
            }
        }
        for (Work work : cancelled) {
            report(work, STATE_CANCELLED);
        }
    }

    /** enqueueUniquePeriodicWork(name, policy, request). */
    public void H(String name, int policy, r1.B_2 request) {
        Work replaced = null;
        Work started;
        synchronized (this) {
            Work existing = byName.get(name);
            if (existing != null && !existing.finished) {
                if (policy == POLICY_KEEP) {
                    return;
                }
                if (policy == POLICY_UPDATE) {
                    // The schedule stays; the next run uses the new spec and tags.
                    existing.spec = request.b;
                    existing.tags = request.c;
                    return;
                }
                if (policy != POLICY_REPLACE && policy != POLICY_CANCEL_AND_REENQUEUE) {
                    throw new IllegalArgumentException("Unknown periodic work policy " + policy);
                }
                cancel(existing);
                replaced = existing;
            }
            started = new Work(request.a, name, request.b, request.c, true);
            start(started);
        }
        if (replaced != null) {
            report(replaced, STATE_CANCELLED);
        }
        report(started, STATE_ENQUEUED);
    }

    /** enqueueUniqueWork(name, KEEP, request): a pending or running work of that name is kept. */
    @Override
    public void m(String name, r1.v_2 request) {
        Work started;
        synchronized (this) {
            Work existing = byName.get(name);
            if (existing != null && !existing.finished) {
                return;
            }
            started = new Work(request.a, name, request.b, request.c, false);
            start(started);
        }
        report(started, STATE_ENQUEUED);
    }

    private void start(Work work) {
        byName.put(work.name, work);
        all.add(work);
        schedule(work, work.spec.initialDelayMillis);
    }

    private void cancel(Work work) {
        work.finished = true;
        if (work.pending != null) {
            work.pending.cancel(false);
        }
        if (work.worker != null) {
            work.worker.stop();
        }
        if (work.running != null) {
            work.running.cancel(true);
        }
        forget(work);
    }

    private void forget(Work work) {
        all.remove(work);
        if (byName.get(work.name) == work) {
            byName.remove(work.name);
        }
    }

    private synchronized void schedule(Work work, long delayMillis) {
        if (work.finished) {
            return;
        }
        work.pending = scheduler.schedule(() -> {
            try {
                due(work);
            } catch (RuntimeException | Error error) {
                Log.e(TAG, "Scheduling work " + work.id + " failed", error);
            }
        }, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
    }

    private synchronized void due(Work work) {
        if (work.finished) {
            return;
        }
        if (!constraintsMet(work.spec.j)) {
            schedule(work, CONSTRAINT_RECHECK_MILLIS);
            return;
        }
        work.running = workers.submit(() -> {
            try {
                run(work);
            } catch (RuntimeException | Error error) {
                Log.e(TAG, "Running work " + work.id + " failed", error);
            }
        });
    }

    /** The network constraint: CONNECTED holds while the active network is connected (as
     * WorkManager's network state tracker reads it). */
    private boolean constraintsMet(r1.d_2 constraints) {
        if (constraints.b == r1.d_2.NETWORK_NOT_REQUIRED) {
            return true;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void run(Work work) {
        long started = System.currentTimeMillis();
        Worker worker;
        synchronized (this) {
            if (work.finished) {
                return;
            }
            try {
                worker = (Worker) work.spec.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(work.id, work.spec.e, work.tags, work.attempt));
            } catch (ReflectiveOperationException | ClassCastException error) {
                Log.e(TAG, "Could not create worker " + work.spec.workerClass.getName(), error);
                work.finished = true;
                forget(work);
                worker = null;
            }
            work.worker = worker;
        }
        if (worker == null) {
            report(work, STATE_FAILED);
            return;
        }
        report(work, STATE_RUNNING);
        r1.s_2 result;
        try {
            result = worker.a();
        } catch (Throwable error) {
            if (work.finished) {
                return;
            }
            Log.e(TAG, "Work " + work.id + " (" + work.spec.workerClass.getName() + ") failed", error);
            result = null;
        }
        int state;
        synchronized (this) {
            work.running = null;
            work.worker = null;
            if (work.finished) {
                return;
            }
            if (result instanceof r1.q_2) {
                work.attempt++;
                long backoff = Math.min(MAX_BACKOFF_MILLIS, BACKOFF_MILLIS << Math.min(work.attempt - 1, 20));
                schedule(work, backoff);
                state = STATE_ENQUEUED;
            } else if (work.periodic) {
                work.attempt = 0;
                schedule(work, started + work.spec.intervalMillis - System.currentTimeMillis());
                state = STATE_ENQUEUED;
            } else {
                work.finished = true;
                forget(work);
                state = result instanceof r1.r_2 ? STATE_SUCCEEDED : STATE_FAILED;
            }
        }
        report(work, state);
    }

    private void report(Work entry, int state) {
        work.StopWorkRequest.getInstance(context).report(entry.id, entry.spec.workerClass.getName(), state, entry.tags);
    }

    private static ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    private static final class Work {
        final UUID id;
        final String name;
        final boolean periodic;
        A1.q_2 spec;
        Set tags;
        int attempt;
        boolean finished;
        ScheduledFuture pending;
        Future running;
        Worker worker;

        Work(UUID id, String name, A1.q_2 spec, Set tags, boolean periodic) {
            this.id = id;
            this.name = name;
            this.spec = spec;
            this.tags = tags;
            this.periodic = periodic;
        }
    }
}
