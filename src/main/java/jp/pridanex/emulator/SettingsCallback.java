/*
 * Routes one value from a callback into ControlsLayoutController, with kind choosing a scale,
 * resize or attach action.
 */
package jp.pridanex.emulator;

public final class SettingsCallback implements V1.c_2 {
    public final int kind;
    public final ControlsLayoutController owner;

    public SettingsCallback(ControlsLayoutController controlsLayoutController, int i) {
        this.kind = i;
        this.owner = controlsLayoutController;
    }

    @Override
    public final Object g(Object obj) {
        int i = this.kind;
        ControlsLayoutController controlsLayoutController = this.owner;
        switch (i) {
            // Kind 0 and the default both call scaleSelected but fill opposite slots: kind 0
            // passes the integer third with flag 1, and the default passes it second with flag 2.
            case 0:
                Integer dpi = (Integer) obj;
                ControlsLayoutController.moveSelectedTo(controlsLayoutController, null, dpi, 1);
                return I1.o_2.a;
            case 1:
                // Kinds 1 and 2 unbox the argument, so a null value throws NullPointerException;
                // both pass false as the second argument.
                controlsLayoutController.resizeControls(((Integer) obj).intValue(), false);
                return I1.o_2.a;
            case 2:
                controlsLayoutController.scaleControls(((Integer) obj).intValue(), false);
                return I1.o_2.a;
            case 3:
                ControlPadView it = (ControlPadView) obj;
                W1.j_2.e(it, "it");
                controlsLayoutController.attachView(it);
                return I1.o_2.a;
            default:
                Integer size = (Integer) obj;
                ControlsLayoutController.moveSelectedTo(controlsLayoutController, size, null, 2);
                return I1.o_2.a;
        }
    }
}
