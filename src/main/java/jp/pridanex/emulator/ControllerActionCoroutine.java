/*
 * Runs one ControlInput as an editor action inside a two-argument suspend lambda. f and i create a
 * fresh instance bound to the same state holders and store the input, and l performs the step
 * once. Inputs 0 and 1 move the selected index by -1 or +1 through wrapIndex. Inputs 2 and 3 apply
 * an arrow step of -1 or +1, and 4 applies the current action. Inputs 5 to 7 call the cancel,
 * properties and save callbacks read from stateRef. Callbacks and editor state are read from the
 * holders at run time, so each input acts on the newest values.
 */
package jp.pridanex.emulator;

public final class ControllerActionCoroutine extends O1.i_2 implements V1.e_2 {
    public final D.j0_2 stateHolder;
    public final P1.a_2 actions;
    public final ControlsLayoutController controller;
    public final D.d0_2 pendingState;
    public final D.d0_2 stateRef;
    public Object input;

    @Override
    public final Object f(Object obj, Object obj2) {
        ControlInput controlInput = (ControlInput) obj;
        M1.d_2 continuation = (M1.d_2) obj2;
        // A new instance is made for every input, so concurrent runs never share the input field.
        ControllerActionCoroutine actionCoroutine = new ControllerActionCoroutine(this.stateHolder, this.actions, this.controller, this.pendingState, this.stateRef, continuation);
        actionCoroutine.input = controlInput;
        actionCoroutine.l(I1.o_2.a);
        return I1.o_2.a;
    }

    @Override
    public final M1.d_2 i(M1.d_2 continuation, Object obj) {
        ControllerActionCoroutine actionCoroutine = new ControllerActionCoroutine(this.stateHolder, this.actions, this.controller, this.pendingState, this.stateRef, continuation);
        actionCoroutine.input = obj;
        return actionCoroutine;
    }

    @Override
    public final Object l(Object obj) {
        Y1.a_2.Q(obj);
        switch (((ControlInput) this.input).ordinal()) {
            case 0:
                int index = stateHolder.g();
                // The neighbour index comes from wrapIndex and is then written back to the holder
                // through sendValue.
                int previousIndex = ArchiveUtils.wrapIndex(index, -1);
                ArchiveUtils.sendValue(previousIndex, stateHolder);
                break;
            case 1:
                int index2 = stateHolder.g();
                int nextIndex = ArchiveUtils.wrapIndex(index2, 1);
                ArchiveUtils.sendValue(nextIndex, stateHolder);
                break;
            case 2:
                ArchiveUtils.applyArrowStep(actions, controller, stateHolder, pendingState, -1);
                break;
            case 3:
                ArchiveUtils.applyArrowStep(actions, controller, stateHolder, pendingState, 1);
                break;
            case 4:
                ArchiveUtils.applyAction(actions, controller, stateHolder, pendingState, stateRef);
                break;
            case 5:
                ((ModernTouchEditorCallbacks) stateRef.getValue()).onCancel.a();
                break;
            case 6:
                // Properties open only when the editor has a primary control; otherwise this input
                // does nothing.
                TouchControl primaryControl = ((ModernTouchEditorState) pendingState.getValue()).findPrimaryControl();
                if (primaryControl != null) {
                    ((ModernTouchEditorCallbacks) stateRef.getValue()).onProperties.g(primaryControl);
                }
                break;
            case 7:
                ((ModernTouchEditorCallbacks) stateRef.getValue()).onSave.g(((ModernTouchEditorState) pendingState.getValue()).layout);
                break;
            default:
                // An ordinal outside 0 to 7 throws.
                throw new H1.a_2();
        }
        return I1.o_2.a;
    }

    public ControllerActionCoroutine(D.j0_2 animState, P1.a_2 items, ControlsLayoutController controller, D.d0_2 layoutState, D.d0_2 callbacks, M1.d_2 continuation) {
        // Arity 2 matches f, which takes the input and the continuation.
        super(2, continuation);
        this.stateHolder = animState;
        this.actions = items;
        this.controller = controller;
        this.pendingState = layoutState;
        this.stateRef = callbacks;
    }
}
