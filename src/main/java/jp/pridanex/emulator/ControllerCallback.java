/*
 * Live edits from the fine-tune screen (FineTuneScreenContent) handed to the layout editor, by
 * code: 4 the horizontal and 0 the vertical position in percent, 1 the scale in percent, 2 the
 * opacity in percent, each applied to the controls in scope without committing (the slider's finish
 * callback commits); 3 attaches the preview view that the screen created to the editor.
 */
package jp.pridanex.emulator;

public final class ControllerCallback implements V1.c_2 {
    public final ControlsLayoutController controller;
    public final int code;

    public ControllerCallback(ControlsLayoutController controller, int code) {
        this.controller = controller;
        this.code = code;
    }

    @Override
    public final Object g(Object value) {
        ControlsLayoutController controller = this.controller;
        switch (code) {
            case 0:
                // Bit 1 leaves the horizontal position as it is.
                ControlsLayoutController.moveSelectedTo(controller, null, Integer.valueOf(((Number) value).intValue()), 1);
                break;
            case 1:
                controller.resizeControls(((Number) value).intValue(), false);
                break;
            case 2:
                controller.scaleControls(((Number) value).intValue(), false);
                break;
            case 3:
                controller.attachView((ControlPadView) value);
                break;
            default:
                // Bit 2 leaves the vertical position as it is.
                ControlsLayoutController.moveSelectedTo(controller, Integer.valueOf(((Number) value).intValue()), null, 2);
                break;
        }
        return I1.o_2.a;
    }
}
