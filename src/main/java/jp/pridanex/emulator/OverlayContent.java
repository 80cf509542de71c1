/*
 * The content block of the overlay box that EmulatorUtils.renderOverlay emits: it runs the
 * overlay's composable content unless the composer may skip an unchanged pass.
 */
package jp.pridanex.emulator;

public final class OverlayContent implements V1.f_2 {
    public final L.e_2 content;

    public OverlayContent(L.e_2 content) {
        this.content = content;
    }

    @Override
    public final Object e(Object scope, Object composerArg, Object changedArg) {
        D.q_2 composer = (D.q_2) composerArg;
        if ((((Number) changedArg).intValue() & 17) == 16 && composer.x()) {
            composer.N();
        } else {
            content.f(composer, 0);
        }
        return I1.o_2.a;
    }
}
