/*
 * The tap gesture of a pressable control as the suspend block that PointerDragHandler runs in the
 * pointer scope: StateFlowCollector.run over the shared selection, the control's key and its
 * release and press holders. A press released within the touch slop toggles the selection: a tap
 * on the control that holds it clears it and runs the release action, a tap on another one makes
 * it the holder and runs the press action.
 */
package jp.pridanex.emulator;

public final class GridLogic implements V1.e_2 {
    public final ClearableState owner;
    public final Object target;
    public final D.d0_2 releaseState;
    public final D.d0_2 pressState;

    public GridLogic(ClearableState owner, Object target, D.d0_2 releaseState, D.d0_2 pressState, M1.d_2 continuation) {
        this.owner = owner;
        this.target = target;
        this.releaseState = releaseState;
        this.pressState = pressState;
    }

    /** The gesture block: (pointer event scope, continuation). */
    @Override
    public Object f(Object scope, Object continuation) {
        // The release holder is remembered state (D.b_2.p), which the selection keeps as its
        // listener.
        return new StateFlowCollector(owner, target, (D.l0_2) releaseState, pressState)
                .run((h0.v_2) scope, (kotlin.coroutines.Continuation) continuation);
    }
}
