/*
 * Stands in for androidx.work.WorkerParameters (from the WorkManager AAR), under the shrunk field
 * names the code reads: a the work id, b the input data, c the tags, d how many times this work
 * has run before.
 */
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkerParameters {
    public final UUID a;
    public final r1.f_2 b;
    public final Set<String> c;
    public final int d;

    public WorkerParameters(UUID id, r1.f_2 inputData, Set<String> tags, int runAttemptCount) {
        this.a = id;
        this.b = inputData;
        this.c = tags;
        this.d = runAttemptCount;
    }
}
