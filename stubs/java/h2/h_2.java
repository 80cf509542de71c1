/* Stands in for the obfuscated kotlinx.coroutines.flow.FlowCollector: h(value, continuation)
 * receives one value of a flow (emit). It is a kotlinx.coroutines FlowCollector, so real flows
 * can be collected into it. */
package h2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.FlowCollector;

public interface h_2 extends FlowCollector<Object> {
    Object h(Object value, M1.d_2 continuation);

    /** emit under the kotlinx.coroutines name. */
    @Override
    default Object emit(Object value, Continuation<? super kotlin.Unit> continuation) {
        if (continuation instanceof M1.d_2) {
            return h(value, (M1.d_2) continuation);
        }
        @SuppressWarnings("unchecked")
        Continuation<Object> outer = (Continuation<Object>) continuation;
        return h(value, new M1.d_2() {
            @Override
            public CoroutineContext getContext() {
                return outer.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                outer.resumeWith(result);
            }
        });
    }
}
