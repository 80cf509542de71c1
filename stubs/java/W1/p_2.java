/* Stands in for the obfuscated kotlin.jvm.internal.Ref.BooleanRef: a boolean captured and changed
 * by a lambda. */
package W1;

import java.io.Serializable;

public final class p_2 implements Serializable {
    public boolean d;

    @Override
    public String toString() {
        return String.valueOf(d);
    }
}
