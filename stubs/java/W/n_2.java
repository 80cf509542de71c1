/* Stands in for the obfuscated androidx.compose.ui.graphics.Color, an sRGB colour packed in a
 * long (ARGB in the high 32 bits, colour space 0 = sRGB in the low bits): boxed as a value, with
 * the Black (b) and White (c) constants and equality, copy(alpha) and toString. */
package W;

public final class n_2 {
    /** Read by generated data-class code to make sure the class is initialised; no meaning. */
    public static final int h = 0;
    /** Color.Black. */
    public static final long b = A_2.b(0xff000000);
    /** Color.White. */
    public static final long c = A_2.b(0xffffffff);

    public final long a;

    public n_2(long value) {
        this.a = value;
    }

    /** copy(alpha): the same colour with the given alpha (0..1). */
    public static long b(long color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        int rgb = (int) (color >>> 32) & 0x00ffffff;
        return A_2.b((a << 24) | rgb);
    }

    /** Two colour values are the same colour. */
    public static boolean c(long first, long second) {
        return first == second;
    }

    /** toString of a colour value: Color(red, green, blue, alpha, colour space). */
    public static String i(long color) {
        int argb = (int) (color >>> 32);
        return "Color(" + ((argb >> 16) & 0xff) / 255f + ", " + ((argb >> 8) & 0xff) / 255f + ", "
                + (argb & 0xff) / 255f + ", " + ((argb >>> 24) & 0xff) / 255f + ", sRGB IEC61966-2.1)";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof n_2 && ((n_2) other).a == a;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(a);
    }

    @Override
    public String toString() {
        return i(a);
    }
}
