/* Stands in for materializeModifier under a named type (P.o_2.b). */
package ui;

public final class ModifierMaterializer {
    private ModifierMaterializer() {
    }

    public static UiModifier materialize(runtime.ComposerCore composer, P.m_2 modifier) {
        return P.o_2.b((D.q_2) composer, modifier);
    }
}
