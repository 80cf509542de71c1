/*
 * SettingHeader: one page entry of the touch control properties dialog's page list
 * (SelectableItemContent), composed: the page name, filled in the accent colour while it is the
 * selected page; a tap calls onClick.
 */
package jp.pridanex.emulator;

public final class ControlsXml {

    private ControlsXml() {
    }

    public static void SettingHeader(String name, boolean selected, V1.a_2 onClick, D.q_2 composer, int changed) {
        composer.T(1930585221);
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.g(name) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.h(selected) ? 32 : 16;
        }
        if ((dirty & 19) == 18 && composer.x()) {
            composer.N();
        } else {
            TouchEditorPalette palette = (TouchEditorPalette) composer.k(HintUi.hintShape);
            P.m_2 headerModifier = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.a,
                    selected ? palette.green : palette.card, W.A_2.a);
            headerModifier = androidx.compose.foundation.a_2.c(headerModifier, null, null, true, onClick);
            headerModifier = androidx.compose.foundation.layout.b_2.c(headerModifier, 12, 10);
            FineTuneComponents.startNode(composer, q.j_2.c(P.b_2.d), headerModifier);
            A.Z_2.b(name, null, selected ? W.n_2.c : palette.mutedText, s1.u_2.w(15), selected ? A0.n_2.f : null, 0L,
                    null, 0L, 2, false, 1, 0, null, composer, 0, 0, 0);
            composer.p(true);
        }
        D.v0_2 scope = composer.r();
        if (scope != null) {
            scope.d = (c, f) -> {
                SettingHeader(name, selected, onClick, (D.q_2) c, D.b_2.s(changed | 1));
                return I1.o_2.a;
            };
        }
    }
}
