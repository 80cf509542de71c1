/* Stands in for the obfuscated androidx.compose.ui.input.pointer.SuspendingPointerInputFilter
 * companion, which compiled code loads before building a pointer input element. */
package h0;

public final class g_2 {
}
