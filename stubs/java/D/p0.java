/* Stands in for the obfuscated androidx.compose.runtime.PersistentCompositionLocalMap (also a
 * ProvidedValue here): composition locals and their values. Also the named LocalValueMap and
 * LocalValues. */
package D;

import java.util.IdentityHashMap;
import java.util.Map;

public final class p0 implements runtime.LocalValueMap, runtime.LocalValues {
    final Map<D_2, Object> values = new IdentityHashMap<>();

    /** The locals and their values. */
    public Map<D_2, Object> values() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof p0 && ((p0) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
