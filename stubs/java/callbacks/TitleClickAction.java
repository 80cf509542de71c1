/*
 * Stands in for a renamed, merged library lambda of no argument; kind 7 makes the task's
 * connection through its factory and stores it in ref.
 */
package callbacks;

import handlers.DelayedPresetTask;
import internals.ObjectRef;
import kotlin.jvm.functions.Function0;

public final class TitleClickAction implements Function0<Object> {
    public final int kind;
    public final ObjectRef ref;
    public final DelayedPresetTask task;

    public TitleClickAction(int kind, ObjectRef ref, DelayedPresetTask task) {
        this.kind = kind;
        this.ref = ref;
        this.task = task;
    }

    @Override
    public Object invoke() {
        if (kind != 7) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        ref.element = task.connectionFactory.invoke();
        return kotlin.Unit.INSTANCE;
    }
}
