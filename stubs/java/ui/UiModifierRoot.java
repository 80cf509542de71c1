/* Stands in for the Modifier companion under a named type: INSTANCE is the empty modifier. */
package ui;

public final class UiModifierRoot extends P.j_2 {
    public static final UiModifierRoot INSTANCE = new UiModifierRoot();

    private UiModifierRoot() {
    }
}
