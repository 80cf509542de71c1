/* Stands in for the obfuscated androidx.compose.ui.ComposedModifier (Modifier.composed): holds a
 * factory (modifier, composer, changed) -> modifier that is run when the modifier is materialized
 * for a node (P.o_2.b). */
package P;

public final class h_2 extends j_2.El {
    public h_2(V1.f_2 factory) {
        super(COMPOSED, null, 0, factory, false);
    }
}
