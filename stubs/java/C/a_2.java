/* Stands in for the obfuscated material3 colour tokens (ColorDarkTokens) that the splash theme
 * reads: packed sRGB colours (ARGB in the high 32 bits), with the values of the Material 3 baseline
 * dark scheme. */
package C;

public final class a_2 {
    public static final long a = W.A_2.b(0xFFD0BCFF);
    public static final long b = W.A_2.b(0xFF381E72);
    public static final long c = W.A_2.b(0xFF4F378B);
    public static final long d = W.A_2.b(0xFFEADDFF);
    public static final long e = W.A_2.b(0xFFCCC2DC);
    public static final long f = W.A_2.b(0xFF332D41);
    public static final long g = W.A_2.b(0xFF4A4458);
    public static final long h = W.A_2.b(0xFFE8DEF8);
    public static final long i = W.A_2.b(0xFFEFB8C8);
    public static final long j = W.A_2.b(0xFF492532);
    public static final long k = W.A_2.b(0xFF633B48);
    public static final long l = W.A_2.b(0xFFFFD8E4);
    public static final long m = W.A_2.b(0xFF141218);
    public static final long n = W.A_2.b(0xFFE6E0E9);
    public static final long o = W.A_2.b(0xFF141218);
    public static final long p = W.A_2.b(0xFFE6E0E9);
    public static final long q = W.A_2.b(0xFF49454F);
    public static final long r = W.A_2.b(0xFFCAC4D0);
    public static final long s = W.A_2.b(0xFF938F99);
    public static final long t = W.A_2.b(0xFF49454F);
    public static final long u = W.A_2.b(0xFFE6E0E9);
    public static final long v = W.A_2.b(0xFF322F35);
    public static final long w = W.A_2.b(0xFF6750A4);
    public static final long x = W.A_2.b(0xFFF2B8B5);
    public static final long y = W.A_2.b(0xFF601410);
    public static final long z = W.A_2.b(0xFF8C1D18);
    public static final long A = W.A_2.b(0xFFF9DEDC);
    public static final long B = W.A_2.b(0xFF000000);

    private a_2() {
    }
}
