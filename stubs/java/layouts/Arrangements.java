/* Stands in for the Arrangement object under a second named type: start is Start (no gap). */
package layouts;

public final class Arrangements {
    public static final q.e_2 start = q.h_2.a;

    private Arrangements() {
    }
}
