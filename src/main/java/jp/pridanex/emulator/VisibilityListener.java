/*
 * Small no-argument functions of the touch overlays, chosen by kind. Kind 0 gives a preview
 * TouchOverlayConfiguration for a layout; kind 5 gives the live one of the emulator's title (the
 * owner is the emulator activity with its native handle). Kinds 3 and 4 are the menu button
 * timer's change callback of MenuTouchOverlay and GamepadOverlayView: the view redraws and
 * reschedules. Kind 1 resets the controls editor's view mode.
 */
package jp.pridanex.emulator;

public final class VisibilityListener implements V1.a_2 {
    public final int kind;
    public final Object owner;

    public VisibilityListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0:
                return new TouchOverlayConfiguration("preview", (TouchLayout) owner, 1.0f, 1.0f, false, false, 1.0f, false);
            case 1: {
                ControlsLayoutController controller = (ControlsLayoutController) owner;
                controller.inverted = false;
                controller.refreshView();
                return I1.o_2.a;
            }
            case 3: {
                MenuTouchOverlay overlay = (MenuTouchOverlay) owner;
                overlay.invalidate();
                overlay.scheduleRefresh();
                return I1.o_2.a;
            }
            case 4: {
                GamepadOverlayView overlay = (GamepadOverlayView) owner;
                overlay.applyOverlayState();
                overlay.scheduleStatusPoll();
                return I1.o_2.a;
            }
            case 5: {
                i0.d_2 bridge = (i0.d_2) owner;
                EmulatorActivity activity = (EmulatorActivity) bridge.a;
                return new ControlsSettings(activity, false).getSlotSettings(activity.titleId);
            }
            default:
                throw new IllegalStateException("Unknown overlay function " + kind);
        }
    }
}
