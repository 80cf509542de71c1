/*
 * On disposal, clears the shared state only when restoring is off and the state still holds the
 * exact expected object, compared by reference. It always returns an EffectDisposeResult carrying
 * the same state and value.
 */
package jp.pridanex.emulator;

import callbacks.ControllerFileCallback;

public final class EffectDisposer implements ControllerFileCallback {
    public final boolean restoreValue;
    public final ClearableState state;
    public final Object expectedValue;

    public EffectDisposer(boolean restoreValue, ClearableState state, Object expectedValue) {
        this.restoreValue = restoreValue;
        this.state = state;
        this.expectedValue = expectedValue;
    }

    @Override
    public Object dispatch(Object receiver) {
        if (!restoreValue && state.current.getValue() == expectedValue) {
            state.clear();
        }
        return new EffectDisposeResult(0, state, expectedValue);
    }
}
