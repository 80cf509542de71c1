/*
 * On disposal, clears the shared state only when restoring is off and the state still holds the
 * exact expected object, compared by reference. It always returns a DismissAction carrying
 * the same state and value.
 */
package jp.pridanex.emulator;

public final class EffectDisposer implements V1.c_2 {
    public final boolean restoreValue;
    public final ClearableState state;
    public final Object expectedValue;

    public EffectDisposer(boolean restoreValue, ClearableState state, Object expectedValue) {
        this.restoreValue = restoreValue;
        this.state = state;
        this.expectedValue = expectedValue;
    }

    @Override
    public Object g(Object receiver) {
        if (!restoreValue && state.state.getValue() == expectedValue) {
            state.clear();
        }
        return new DismissAction(0, state, expectedValue);
    }
}
