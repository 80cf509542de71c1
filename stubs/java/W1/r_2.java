/* Stands in for the obfuscated kotlin.jvm.internal.Ref.IntRef: an int captured and changed by a
 * lambda. */
package W1;

import java.io.Serializable;

public final class r_2 implements Serializable {
    public int d;

    @Override
    public String toString() {
        return String.valueOf(d);
    }
}
