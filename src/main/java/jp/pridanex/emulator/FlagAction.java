/*
 * Runs one of two callbacks over a shared StateHolder and always returns DialogResult.INSTANCE.
 * Kind 0 invokes the ControllerFileSource stored in the holder. Any other kind sets the holder's
 * value to Boolean.TRUE.
 */
package jp.pridanex.emulator;

import functions.ControllerFileSource;
import results.DialogResult;

public final class FlagAction implements ControllerFileSource {

    public final int kind;
    public final D.l0_2 state;

    public FlagAction(D.l0_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public Object invoke() {
        DialogResult dialogResult;
        switch (kind) {
            case 0:
                ((ControllerFileSource) state.getValue()).invoke();
                dialogResult = DialogResult.INSTANCE;
                break;
            default:
                state.setValue(Boolean.TRUE);
                dialogResult = DialogResult.INSTANCE;
                break;
        }
        return dialogResult;
    }
}
