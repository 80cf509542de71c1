/*
 * Stands in for androidx.work.Worker (from the WorkManager AAR), under the shrunk names the code
 * uses: a the application context, b the parameters, a() does the work on a background thread and
 * returns its result (r1.r_2 success, r1.q_2 retry), b() tells whether the work was stopped. The
 * work runner (work.StopWorkRequest) builds the worker with (Context, WorkerParameters), calls a()
 * and stop().
 */
package androidx.work;

import android.content.Context;

public abstract class Worker {
    public final Context a;
    public final WorkerParameters b;
    private volatile boolean stopped;

    public Worker(Context context, WorkerParameters parameters) {
        this.a = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.b = parameters;
    }

    /** doWork(): runs on a background thread. */
    public abstract r1.s_2 a();

    /** isStopped(): stop() was called, or the runner interrupted the work's thread to cancel it. */
    public final boolean b() {
        return stopped || Thread.currentThread().isInterrupted();
    }

    /** Asks the work to stop: its work was cancelled or its constraints no longer hold. */
    public final void stop() {
        stopped = true;
    }
}
