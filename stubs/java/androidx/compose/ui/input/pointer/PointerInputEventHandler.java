/* Stands in for androidx.compose.ui.input.pointer.PointerInputEventHandler, the suspend block of
 * Modifier.pointerInput, run with the pointer input scope and a continuation. Its implementers
 * name the scope and continuation either by their obfuscated or their named types, so each form
 * hands on to the other. */
package androidx.compose.ui.input.pointer;

public interface PointerInputEventHandler {
    default Object invoke(h0.o_2 scope, M1.d_2 continuation) {
        return invoke((pointer.InputScope) scope, (coroutines.Completion) continuation);
    }

    default Object invoke(pointer.InputScope scope, coroutines.Completion continuation) {
        return invoke((h0.o_2) scope, (M1.d_2) continuation);
    }
}
