/* Stands in for Color constants and Color.copy(alpha) under a named type: foreground is White. */
package graphics;

public final class Colors {
    public static final long foreground = W.n_2.c;

    private Colors() {
    }

    public static long withAlpha(long color, float alpha) {
        return W.n_2.b(color, alpha);
    }
}
