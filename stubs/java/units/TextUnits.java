/* Stands in for the TextUnit helpers under a named type: sp(value) packs a size in sp as Compose
 * does (unit type Sp in the high word, the float bits in the low word). */
package units;

public final class TextUnits {
    private TextUnits() {
    }

    public static long sp(float value) {
        return (1L << 32) | (Float.floatToRawIntBits(value) & 0xffffffffL);
    }
}
