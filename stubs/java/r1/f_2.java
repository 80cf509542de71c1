/* Stands in for the obfuscated androidx.work.Data: the key/value input of a work request, kept in
 * insertion order in a; b(key) reads a boolean (false when missing or not a boolean). */
package r1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class f_2 {
    public final Map a;

    public f_2(Map values) {
        this.a = Collections.unmodifiableMap(new LinkedHashMap(values));
    }

    public boolean b(String key) {
        Object value = a.get(key);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof f_2 && a.equals(((f_2) other).a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public String toString() {
        return "Data {" + a + "}";
    }
}
