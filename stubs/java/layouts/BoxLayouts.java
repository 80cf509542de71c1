/* Stands in for the box measure policy under a second named type. */
package layouts;

public final class BoxLayouts {
    private BoxLayouts() {
    }

    public static measure.LayoutPolicy boxPolicy(P.b_2 alignment) {
        return new l0.y_2(alignment);
    }
}
