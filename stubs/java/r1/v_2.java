/* Stands in for the obfuscated androidx.work.OneTimeWorkRequest: a work spec and tags to run once. */
package r1;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class v_2 {
    public final UUID a = UUID.randomUUID();
    public final A1.q_2 b;
    public final Set c;

    v_2(A1.q_2 spec, Set tags) {
        this.b = spec;
        this.c = Collections.unmodifiableSet(new LinkedHashSet(tags));
    }
}
