/* Stands in for the obfuscated androidx.work.WorkRequest.Builder: the work spec b and the tags c
 * of the request being built; h sets the initial delay and b() builds the request. */
package h1;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class x_2 {
    public final A1.q_2 b;
    public final Set c = new LinkedHashSet();

    protected x_2(Class workerClass) {
        this.b = new A1.q_2(workerClass);
        this.c.add(workerClass.getName());
    }

    /** setInitialDelay(duration, unit). */
    public final x_2 h(long duration, TimeUnit unit) {
        b.initialDelayMillis = unit.toMillis(duration);
        return this;
    }

    /** build(): the request (r1.v_2 for one-time work, r1.B_2 for periodic work). */
    public abstract Object b();
}
