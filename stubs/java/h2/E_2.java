/* Stands in for the obfuscated kotlinx.coroutines.flow.FlowKt/SharedFlowKt/StateFlowKt builders:
 * MutableSharedFlow with an extra buffer (a), MutableStateFlow (b) and buffer of a channel flow (d). */
package h2;

public final class E_2 {
    private E_2() {
    }

    /** MutableSharedFlow(extraBufferCapacity = capacity): no replay, emitters wait when full. */
    public static D_2 a(int capacity) {
        return new D_2(capacity);
    }

    /** MutableStateFlow(initial). */
    public static O_2 b(Object initial) {
        return new O_2(initial);
    }

    /** buffer(flow, capacity): the same flow with its channel's capacity fused with capacity. */
    public static i2.o_2 d(i2.o_2 flow, int capacity) {
        return flow.buffer(capacity);
    }
}
