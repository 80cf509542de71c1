/* Stands in for the obfuscated kotlin.collections.ArraysKt: the array extension functions the
 * code calls, handing on to kotlin-stdlib and System.arraycopy. */
package J1;

import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;

public final class m_2 {
    private m_2() {
    }

    /** copyInto(destination, destinationOffset, startIndex, endIndex) for long arrays. */
    public static long[] T(long[] source, long[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    /** joinToString("") { transform(it) } for a byte array: each byte mapped, no separator. */
    public static String g0(byte[] bytes, V1.c_2 transform) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append((CharSequence) transform.g(Byte.valueOf(b)));
        }
        return builder.toString();
    }

    /** toList() of an object array. */
    public static List i0(Object[] array) {
        return ArraysKt.toList(array);
    }

    /** toSet() of an object array: a read-only set keeping array order. */
    public static Set j0(Object[] array) {
        return ArraysKt.toSet(array);
    }
}
