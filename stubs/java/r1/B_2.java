/* Stands in for the obfuscated androidx.work.PeriodicWorkRequest: a work spec and tags to run
 * again every interval. */
package r1;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class B_2 {
    public final UUID a = UUID.randomUUID();
    public final A1.q_2 b;
    public final Set c;

    B_2(A1.q_2 spec, Set tags) {
        this.b = spec;
        this.c = Collections.unmodifiableSet(new LinkedHashSet(tags));
    }
}
