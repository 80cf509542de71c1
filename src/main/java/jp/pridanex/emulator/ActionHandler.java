/*
 * Adapts ClearableState to h2.h_2. The incoming value and continuation are ignored, clear() runs
 * synchronously, and the constant I1.o_2.a is returned.
 */
package jp.pridanex.emulator;

import androidx.annotation.NonNull;

/**
 * Clears the given state each time a value is collected.
 */
public final class ActionHandler implements h2.h_2 {
    @NonNull
    public final ClearableState state;

    public ActionHandler(@NonNull final ClearableState state) {
        this.state = state;
    }

    @Override
    public Object h(final Object value, final M1.d_2 continuation) {
        state.clear();
        return I1.o_2.a;
    }
}
