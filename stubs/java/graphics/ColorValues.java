/* Stands in for a Color constant under a named type: labelColor is White. */
package graphics;

public final class ColorValues {
    public static final long labelColor = W.n_2.c;

    private ColorValues() {
    }
}
