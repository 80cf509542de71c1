/* Stands in for the obfuscated androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt:
 * a is the companion object compiled code loads first. */
package h0;

public final class t_2 {
    public static final g_2 a = new g_2();

    private t_2() {
    }
}
