/* Stands in for kotlinx.coroutines' launch with default arguments (renamed), like coroutines.CoroutineBuilders. */
package tasks;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class TaskLauncher {
    private TaskLauncher() {
    }

    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask) {
        return coroutines.CoroutineBuilders.launch(scope, context, start, block, mask);
    }
}
