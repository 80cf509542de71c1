/* Stands in for the obfuscated androidx.compose.ui.geometry.Offset functions on a packed offset
 * (x in the high 32 bits, y in the low 32 bits, as float bits): f = minus, c = getDistance. */
package V;

public final class b_2 {
    private b_2() {
    }

    /** a - b. */
    public static long f(long a, long b) {
        return pack(x(a) - x(b), y(a) - y(b));
    }

    /** The offset's distance from the origin. */
    public static float c(long offset) {
        float x = x(offset);
        float y = y(offset);
        return (float) Math.sqrt(x * x + y * y);
    }

    private static float x(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    private static float y(long packed) {
        return Float.intBitsToFloat((int) packed);
    }

    private static long pack(float x, float y) {
        return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xffffffffL);
    }
}
