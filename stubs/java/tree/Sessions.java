/* Stands in for renamed library helpers of a DelayedPresetTask: run a block under its lock, and refresh what it shows. */
package tree;

import handlers.DelayedPresetTask;
import kotlin.jvm.functions.Function0;

public final class Sessions {
    private Sessions() {
    }

    public static Object locked(DelayedPresetTask task, Function0<?> block) {
        synchronized (task) {
            return block.invoke();
        }
    }

    public static void refresh(DelayedPresetTask task) {
        task.refresher.run();
    }
}
