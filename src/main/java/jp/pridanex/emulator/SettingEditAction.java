/*
 * Wraps one of two editing actions as a callable object, chosen by which constructor built it.
 * Mode 0 commits a pending text edit into the EditorState held in targetState and then finishes
 * editing. Mode 1 hands a touch control and its holders to ComposeDialogsKt.applyControl. Fields
 * change meaning with the mode: targetState is a holder in mode 0 but a function in mode 1, and
 * editState is a holder or a TouchControl.
 */
package jp.pridanex.emulator;

public final class SettingEditAction extends W1.h_2 implements V1.a_2 {
    public final Object editState;
    public final int mode;
    public final W1.t_2 resultRef;
    public final Object targetState;
    public final D.l0_2 valueState;

    public SettingEditAction(D.l0_2 valueHolder, D.l0_2 valueHolder2, D.l0_2 valueHolder3, W1.t_2 objectRef) {
        super(0, W1.i_2.class, "commitEdit", "show$commitEdit(Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lkotlin/jvm/internal/Ref$ObjectRef;)V", 0);
        this.mode = 0;
        this.valueState = valueHolder;
        this.targetState = valueHolder2;
        this.editState = valueHolder3;
        this.resultRef = objectRef;
    }

    public SettingEditAction(e2.a0_2 lambdaFunction, TouchControl touchControl, D.l0_2 valueHolder, W1.t_2 objectRef) {
        super(0, W1.i_2.class, "apply", "show$apply(Lkotlin/jvm/functions/Function1;Ljp/pridanex/emulator/TouchControl;Landroidx/compose/runtime/MutableState;Lkotlin/jvm/internal/Ref$ObjectRef;)V", 0);
        this.mode = 1;
        this.targetState = lambdaFunction;
        this.editState = touchControl;
        this.valueState = valueHolder;
        this.resultRef = objectRef;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0:
                {
                    D.l0_2 editState = (D.l0_2) this.editState;
                    D.l0_2 targetState = (D.l0_2) this.targetState;
                    String value = (String) this.valueState.getValue();
                    // A null pending value skips the state update, but finishEdit still runs, so
                    // the edit is closed either way.
                    if (value != null) {
                        // withEdit receives the current EditorState, the new value and editState's
                        // value, and its result replaces the stored state.
                        targetState.setValue(ControlSettings.copyWithValue((TouchControlProperties) targetState.getValue(), (String) editState.getValue(), value));
                    }
                    EmulatorUtils.hideDialogIme(this.valueState, this.resultRef);
                    return I1.o_2.a;
                }
            default:
                EmulatorUtils.applyControllerBinding((e2.a0_2) this.targetState, (TouchControl) this.editState, this.valueState, this.resultRef);
                return I1.o_2.a;
        }
    }
}
