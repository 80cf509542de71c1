/* Stands in for the obfuscated androidx.compose.ui.input.pointer.PointerInputScope, the receiver
 * of a pointer input handler; also the named InputScope. */
package h0;

public interface o_2 extends pointer.InputScope {
}
