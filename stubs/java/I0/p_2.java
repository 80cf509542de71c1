/* Stands in for the obfuscated androidx.compose.ui.unit.Velocity: a velocity packed in a long (x in
 * the high 32 bits, y in the low 32 bits, as float bits), boxed as a value; d = minus. */
package I0;

public final class p_2 {
    public final long a;

    public p_2(long packed) {
        this.a = packed;
    }

    /** a - b of two packed velocities. */
    public static long d(long a, long b) {
        float x = Float.intBitsToFloat((int) (a >>> 32)) - Float.intBitsToFloat((int) (b >>> 32));
        float y = Float.intBitsToFloat((int) a) - Float.intBitsToFloat((int) b);
        return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xffffffffL);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof p_2 && ((p_2) other).a == a;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(a);
    }
}
