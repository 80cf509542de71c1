/*
 * The default values of the composable code, by kind: 0 gives a fresh ClearableState (the press
 * state of a pressable outside renderView), 1 does nothing (the default onSelect of
 * selectableClickable), 3 gives the touch editor's TouchEditorPalette (HintUi.hintShape's default).
 */
package jp.pridanex.emulator;

public final class DefaultLambda implements V1.a_2 {
    public final int kind;

    public DefaultLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object a() {
        switch (kind) {
            case 0:
                return new ClearableState();
            case 3:
                return new TouchEditorPalette();
            default:
                return I1.o_2.a;
        }
    }
}
