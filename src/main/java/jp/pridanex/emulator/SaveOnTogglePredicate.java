/*
 * Bridges a string and boolean callback to two edit actions, gated by a flag on the shared state.
 */
package jp.pridanex.emulator;

import java.util.function.BiPredicate;

/**
 * While the shared flag is set, a true value runs the first action; a false value stores the
 * key in the holder and runs the second action. Always returns true.
 */
public final class SaveOnTogglePredicate implements BiPredicate {
    public final W1.p_2 state;
    public final CancelEditAction handler;
    public final D.l0_2 holder;
    public final SettingEditAction saver;

    public SaveOnTogglePredicate(W1.p_2 state, CancelEditAction handler, D.l0_2 holder, SettingEditAction saver) {
        this.state = state;
        this.handler = handler;
        this.holder = holder;
        this.saver = saver;
    }

    @Override
    public final boolean test(Object o1, Object o2) {
        String s = (String) o1;
        // The second argument must not be null, since it is unboxed.
        Boolean asBoolean = (Boolean) o2;
        // With the flag off the call does nothing, yet still returns true.
        if (state.d) {
            if (asBoolean.booleanValue()) {
                handler.invoke();
            } else {
                W1.j_2.b(s);
                // The key is stored in the holder before the save action runs.
                holder.setValue(s);
                saver.a();
            }
        }
        return true;
    }
}
