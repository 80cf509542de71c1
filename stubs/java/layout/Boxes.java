/* Stands in for the box measure policy under a named type. */
package layout;

public final class Boxes {
    private Boxes() {
    }

    public static measure.LayoutPolicy policyFor(P.b_2 alignment) {
        return new l0.y_2(alignment);
    }
}
