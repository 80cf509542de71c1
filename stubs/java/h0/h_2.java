/* Stands in for the obfuscated androidx.compose.ui.input.pointer.PointerEventPass: the pass of a
 * pointer event through the tree that a gesture waits in. */
package h0;

public enum h_2 {
    Initial,
    Main,
    Final
}
