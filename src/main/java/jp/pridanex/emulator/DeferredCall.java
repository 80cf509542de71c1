/*
 * Calling a() hands the stored PendingTask to executor.g and returns I1.o_2.a; it does no other
 * work.
 */
package jp.pridanex.emulator;

public final class DeferredCall implements V1.a_2 {

    public final V1.c_2 executor;
    public final PendingTask task;

    public DeferredCall(final V1.c_2 executor, final PendingTask task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public final Object a() {
        executor.g(task);

        return I1.o_2.a;
    }
}
