/*
 * Compose pointer input handler that observes gestures in the given scope with a
 * StateChangeHandler over pointerHandler; it passes the suspension marker through and otherwise
 * completes with NoResult.
 */
package jp.pridanex.emulator;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import core.NoResult;
import coroutines.Completion;
import gestures.Gestures;
import intrinsics.SuspendState;
import pointer.InputScope;

public final class PointerInputHandler implements PointerInputEventHandler {
    public final ClearableState pointerHandler;

    public PointerInputHandler(ClearableState pointerHandler) {
        this.pointerHandler = pointerHandler;
    }

    @Override
    public Object invoke(InputScope pointerInputScope, Completion completion) {
        Object c = Gestures.observe(pointerInputScope, new StateChangeHandler(pointerHandler), completion);
        // Returning the marker tells the caller that the coroutine suspended and will resume
        // through completion.
        return c == SuspendState.COROUTINE_SUSPENDED ? c : NoResult.instance;
    }
}
