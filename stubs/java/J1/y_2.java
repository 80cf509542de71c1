/* Stands in for the obfuscated kotlin.collections.EmptyMap: the shared empty read-only map d. */
package J1;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

public final class y_2 extends AbstractMap implements Serializable {
    public static final y_2 d = new y_2();

    private y_2() {
    }

    @Override
    public Set entrySet() {
        return Collections.emptySet();
    }

    @Override
    public String toString() {
        return "{}";
    }

    private Object readResolve() {
        return d;
    }
}
