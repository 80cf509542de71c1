/* Stands in for the obfuscated kotlinx.coroutines.flow.FlowCollector: h(value, continuation)
 * receives one value of a flow (emit). */
package h2;

public interface h_2 {
    Object h(Object value, M1.d_2 continuation);
}
