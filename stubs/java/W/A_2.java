/* Stands in for the obfuscated androidx.compose.ui.graphics.ColorKt: Color(argb) (b), packing an
 * sRGB ARGB int into the 64-bit colour value Compose uses, and RectangleShape (a). */
package W;

public final class A_2 {
    /** RectangleShape. */
    public static final A0.a_2 a = graphics.ShapeDefaults.rectangle;

    private A_2() {
    }

    /** Color(argb): the sRGB colour with the given ARGB bits, in the high 32 bits of the value. */
    public static long b(int argb) {
        return ((long) argb & 0xffffffffL) << 32;
    }
}
