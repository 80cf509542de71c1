/* Stands in for the Arrangement object under a named type: start is Start (no gap). */
package layout;

public final class Arrangements {
    public static final LinearArrangement start = new LinearArrangement(0);

    private Arrangements() {
    }
}
