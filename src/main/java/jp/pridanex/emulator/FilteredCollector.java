/*
 * Wraps a FlowCollector so that only ModernShellRoutedCommand values for one route reach it,
 * unwrapped to their inner command on the way.
 */
package jp.pridanex.emulator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

public final class FilteredCollector implements FlowCollector {
    public final long expectedId;
    public final FlowCollector delegate;

    public FilteredCollector(long expectedId, FlowCollector delegate) {
        this.expectedId = expectedId;
        this.delegate = delegate;
    }

    @Override
    public final Object emit(Object command, Continuation continuation) {
        Object destination;
        jp.pridanex.emulator.ModernShellRoutedCommand routed = (jp.pridanex.emulator.ModernShellRoutedCommand) command;
        long route = routed.route;
        long expectedId = this.expectedId;
        // Forwards only when the route equals expectedId and also equals IdCounters.nextId's
        // current value; other commands are dropped silently. A suspension marker from the
        // delegate is returned so the coroutine suspends; otherwise emit completes with Unit.
        if (expectedId == route && route == jp.pridanex.emulator.IdCounters.nextId.get()) {
            destination = delegate.emit(routed.command, continuation);
            if (destination == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return destination;
            }
        }
        return Unit.INSTANCE;
    }
}
