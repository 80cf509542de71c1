/*
 * The tap gesture of a pressable control (PointerDragHandler runs it in the pointer scope), as
 * StateFlowCollector.kt spells it out: a press released within the touch slop toggles the shared
 * selection. A tap on the control that already holds it clears the selection and runs the
 * release action; a tap on another one makes it the holder, keeps the release action as the
 * state's listener and runs the press action. The Compose stand-in delivers no pointer events
 * (n.s0_2 runs no gesture block), so the waits for the press and its release are not spelled out
 * here: one run of the block is one tap.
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
        // Identity, not equality: each control's key is its own object.
        if (owner.state.getValue() == target) {
            owner.clear();
            ((V1.a_2) releaseState.getValue()).a();
        } else {
            owner.state.setValue(target);
            owner.listener = new FlagAction((D.l0_2) releaseState, 0);
            ((V1.a_2) pressState.getValue()).a();
        }
        return I1.o_2.a;
    }
}
