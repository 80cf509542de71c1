/* Stands in for the obfuscated androidx.compose.ui.unit.Density: b() density (pixels per dp), l()
 * fontScale, x(dp) the same length as a TextUnit in sp. */
package I0;

public interface c_2 {
    float b();

    float l();

    default long x(float dp) {
        float sp = dp / l();
        return (1L << 32) | (Float.floatToRawIntBits(sp) & 0xffffffffL);
    }
}
