/*
 * Holds a nullable state value, a FlagAction listener and the last id (-1 when unset).
 */
package jp.pridanex.emulator;

public final class ClearableState {
    public FlagAction listener;
    public final D.l0_2 state = D.b_2.m(null);
    public long lastId = -1L;

    public final void clear() {
        state.setValue(null);
        listener = null;
    }
}
