/* Stands in for RectangleShape under a named type. */
package graphics;

public final class Shapes {
    public static final A0.a_2 rectangle = ShapeDefaults.rectangle;

    private Shapes() {
    }
}
