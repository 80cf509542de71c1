/* Stands in for a renamed library suspend block: the work a DelayedPresetTask runs in its scope once switched on. */
package handlers;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class ImportClickListener implements Function2<Object, Object, Object> {
    public final DelayedPresetTask task;
    public final Continuation completion;

    public ImportClickListener(DelayedPresetTask task, Continuation completion) {
        this.task = task;
        this.completion = completion;
    }

    /** Runs the task's work with the launched coroutine's scope and continuation. */
    @Override
    public Object invoke(Object scope, Object continuation) {
        return task.work.invoke(scope, continuation);
    }
}
