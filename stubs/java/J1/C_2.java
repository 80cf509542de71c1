/* Stands in for the obfuscated kotlin.collections.MapsKt: map builders and accessors. */
package J1;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class C_2 {
    private C_2() {
    }

    /** getValue(key): the mapped value; NoSuchElementException when the key is missing. */
    public static Object G(Object key, Map map) {
        return MapsKt.getValue(map, key);
    }

    /** mapCapacity(expectedSize): a HashMap capacity holding that many entries without rehash. */
    public static int H(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /** mapOf(vararg pairs): entries in the pairs' order; a later pair wins for a repeated key. */
    public static Map I(I1.h_2[] pairs) {
        if (pairs.length == 0) {
            return y_2.d;
        }
        LinkedHashMap map = new LinkedHashMap(H(pairs.length));
        for (I1.h_2 pair : pairs) {
            map.put(pair.d, pair.e);
        }
        return map;
    }

    /** toMap(): a read-only snapshot of the map in its iteration order. */
    public static Map K(Map map) {
        return MapsKt.toMap(map);
    }
}
