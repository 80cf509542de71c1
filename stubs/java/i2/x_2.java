/* Stands in for the obfuscated kotlinx.coroutines.flow.internal.NopCollector (d): a collector that
 * drops every value, for collecting a flow only for its side effects. */
package i2;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class x_2 implements FlowCollector<Object> {
    public static final x_2 d = new x_2();

    private x_2() {
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        return kotlin.Unit.INSTANCE;
    }
}
