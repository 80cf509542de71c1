/* Stands in for androidx.compose.ui.input.pointer.SuspendPointerInputElement (Modifier.pointerInput
 * with up to two keys). Plain views get their press and click handling from the clickable
 * modifiers; the element keeps its keys and handler but drives no pointer stream. */
package androidx.compose.ui.input.pointer;

public final class SuspendPointerInputElement extends P.j_2.El {
    public SuspendPointerInputElement(Object key1, Object key2, PointerInputEventHandler handler, int defaults) {
        super(INERT, null, 0, new Object[]{key1, key2}, false);
    }
}
