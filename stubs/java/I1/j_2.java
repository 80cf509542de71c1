/* Stands in for the obfuscated kotlin.Result.Failure: the value a failed runCatching block
 * yields, holding the exception d. */
package I1;

import java.io.Serializable;

public final class j_2 implements Serializable {
    public final Throwable d;

    public j_2(Throwable exception) {
        this.d = exception;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof j_2 && d.equals(((j_2) other).d);
    }

    @Override
    public int hashCode() {
        return d.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + d + ')';
    }
}
