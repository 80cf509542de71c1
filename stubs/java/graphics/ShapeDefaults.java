/* Stands in for RectangleShape under a second named type. */
package graphics;

public final class ShapeDefaults {
    public static final A0.a_2 rectangle = new A0.a_2();

    private ShapeDefaults() {
    }
}
