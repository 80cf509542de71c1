/* Stands in for an obfuscated value class the shrinker placed beside RecyclerView's: a timestamped
 * snapshot of a map (b = when it was made, c = the entries). */
package g1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class b_2 {
    public final long b;
    public final Map c;

    public b_2(long time, Map entries) {
        this.b = time;
        this.c = Collections.unmodifiableMap(new LinkedHashMap(entries));
    }
}
