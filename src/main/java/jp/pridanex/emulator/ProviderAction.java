/*
 * Lets a ControllerOverlayView supply its profile or layout mode, or close itself and hand control
 * to a fallback action.
 */
package jp.pridanex.emulator;

public final class ProviderAction implements V1.a_2 {
    public final int kind;

    public final HintState overlay;

    public ProviderAction(HintState controllerOverlayView, int kind) {
        this.kind = kind;
        this.overlay = controllerOverlayView;
    }

    @Override
    public final Object a() {
        int i = this.kind;
        switch (i) {
            case 0:
                return this.overlay.profileInfo;
            case 1:
                return this.overlay.layoutMode;
            default:
                // The overlay is dismissed before fallbackAction runs, and this call returns
                // I1.o_2.a, not an overlay value.
                this.overlay.closeMenu();
                this.overlay.fallbackAction.run();
                return I1.o_2.a;
        }
    }
}
