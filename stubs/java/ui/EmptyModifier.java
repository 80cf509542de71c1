/* Stands in for the Modifier companion under a second named type: instance is the empty modifier. */
package ui;

public final class EmptyModifier extends P.j_2 {
    public static final EmptyModifier instance = new EmptyModifier();

    private EmptyModifier() {
    }
}
