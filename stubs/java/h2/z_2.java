/* Stands in for the obfuscated kotlinx.coroutines.flow.ReadonlyStateFlow (asStateFlow()): a
 * read-only view of a state flow. */
package h2;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Forwards each of its three members to the wrapped StateFlow and offers no way to set the value.
 */
public final class z_2 implements StateFlow<Object> {
    private final StateFlow<Object> flow;

    public z_2(StateFlow<Object> flow) {
        this.flow = flow;
    }

    @Override
    public Object getValue() {
        return flow.getValue();
    }

    @Override
    public List<Object> getReplayCache() {
        return flow.getReplayCache();
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        return flow.collect(collector, continuation);
    }
}
