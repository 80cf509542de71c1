/*
 * Installs a drag gesture only while enabled: invoke runs GridLogic in the pointer scope, built
 * from the source, key and the two state holders. When disabled it returns unit at once and no
 * gesture is attached.
 */
package jp.pridanex.emulator;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class PointerDragHandler implements PointerInputEventHandler {
    public final boolean enabled;
    public final ClearableState source;
    public final Object key;
    public final D.d0_2 offsetState;
    public final D.d0_2 velocityState;

    public PointerDragHandler(boolean enabled, ClearableState source, Object key, D.d0_2 offsetState, D.d0_2 velocityState) {
        this.enabled = enabled;
        this.source = source;
        this.key = key;
        this.offsetState = offsetState;
        this.velocityState = velocityState;
    }

    @Override
    public final Object invoke(h0.o_2 pointerInputScope, M1.d_2 continuation) {
        I1.o_2 unit = I1.o_2.a;
        if (this.enabled) {
            final Object obj3 = n.s0_2.c(pointerInputScope, new GridLogic(this.source, this.key, this.offsetState, this.velocityState, null), continuation);
            // A suspension marker must be passed back so the coroutine can resume later; any
            // finished result is replaced by unit.
            return obj3 == N1.a_2.COROUTINE_SUSPENDED ? obj3 : unit;
        }
        return unit;
    }
}
