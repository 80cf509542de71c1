/*
 * The controls of the touch editor's fine-tune screen (FineTuneScreenContent), as composable
 * functions. FineTuneTab is one of the property tabs: green while its property is the one being
 * edited, outlined while the D-pad selection is on it; a tap selects it and runs its action.
 * FineTuneSlider is a labelled value with a slider over the given range: moving it reports each
 * value through onChange, and letting go calls onFinish, which commits the edit.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.widget.SeekBar;

public final class FineTuneComponents {

    private FineTuneComponents() {
    }

    public static void FineTuneTab(String label, boolean active, boolean selected, P.m_2 modifier, V1.a_2 onSelect,
            V1.a_2 onAction, D.q_2 composer, int changed) {
        composer.T(-1592350616);
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.g(label) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.h(active) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.h(selected) ? 256 : 128;
        }
        if ((dirty & 147) == 146 && composer.x()) {
            composer.N();
        } else {
            TouchEditorPalette palette = (TouchEditorPalette) composer.k(HintUi.hintShape);
            P.m_2 tabModifier = androidx.compose.foundation.a_2.b(modifier, active ? palette.green : palette.card, W.A_2.a);
            if (selected) {
                tabModifier = Y1.a_2.h(tabModifier, 2, W.n_2.c);
            }
            tabModifier = ComposeViewKt.selectableClickable(tabModifier, null, onSelect, onAction, 0);
            tabModifier = androidx.compose.foundation.layout.b_2.c(tabModifier, 8, 10);
            startNode(composer, q.j_2.c(P.b_2.h), tabModifier);
            A.Z_2.b(label, null, W.n_2.c, s1.u_2.w(14), A0.n_2.f, 0L, new H0.k_2(3), 0L, 2, false, 1, 0, null,
                    composer, 0, 0, 0);
            composer.p(true);
        }
        D.v0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new SwitchableCallback(label, active, selected, modifier, onSelect, onAction, changed);
        }
    }

    public static void FineTuneSlider(String label, int value, Z1.d_2 range, boolean enabled, V1.c_2 onChange,
            V1.a_2 onFinish, D.q_2 composer, int changed) {
        composer.T(1466398807);
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.g(label) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.e(value) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.g(range) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            dirty |= composer.h(enabled) ? 2048 : 1024;
        }
        if ((dirty & 1171) == 1170 && composer.x()) {
            composer.N();
        } else {
            TouchEditorPalette palette = (TouchEditorPalette) composer.k(HintUi.hintShape);
            P.m_2 fillWidth = androidx.compose.foundation.layout.c_2.a;
            startNode(composer, q.p_2.a(P.b_2.p, composer, 0), androidx.compose.foundation.layout.b_2.c(fillWidth, 0, 4));
            startNode(composer, q.A_2.a(q.h_2.a, P.b_2.o, composer, 48), fillWidth);
            long textColor = enabled ? W.n_2.c : palette.mutedText;
            A.Z_2.b(label, q.C_2.a(P.j_2.a, 1.0F), textColor, s1.u_2.w(14), null, 0L, null, 0L, 2, false, 1, 0, null,
                    composer, 0, 0, 0);
            A.Z_2.b(value + "%", null, enabled ? palette.green : palette.mutedText, s1.u_2.w(14), A0.n_2.f, 0L, null, 0L,
                    0, false, 1, 0, null, composer, 0, 0, 0);
            composer.p(true);
            // The slider is a plain SeekBar; its listener is replaced on every pass so it always
            // reports through the newest callbacks.
            androidx.compose.ui.viewinterop.a_2.b(context -> new SeekBar((Context) context), fillWidth, view -> {
                SeekBar bar = (SeekBar) view;
                bar.setOnSeekBarChangeListener(null);
                bar.setMin(range.d);
                bar.setMax(range.e);
                bar.setProgress(value);
                bar.setEnabled(enabled);
                bar.setOnSeekBarChangeListener(new SliderListener(onChange, onFinish));
                return I1.o_2.a;
            }, composer, 48, 0);
            composer.p(true);
        }
        D.v0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new SettingsAction(label, value, range, enabled, onChange, onFinish, changed);
        }
    }

    /**
     * Starts a layout node with the measure policy and modifier; composer.p(true) ends it. The
     * touch editor's other composed rows (ApiClient, ControlsXml) use it too.
     */
    static void startNode(D.q_2 composer, Object policy, P.m_2 modifier) {
        int key = composer.P;
        D.p0 locals = composer.m();
        P.m_2 materialized = P.o_2.b(composer, modifier);
        composer.V();
        if (composer.O_3) {
            composer.l(n0.e_2.b);
        } else {
            composer.f0();
        }
        D.b_2.q(composer, n0.e_2.e, policy);
        D.b_2.q(composer, n0.e_2.d, locals);
        if (composer.O_3 || !W1.j_2.a(composer.H(), key)) {
            D.s_2.v(key, composer, key, n0.e_2.f);
        }
        D.b_2.q(composer, n0.e_2.c, materialized);
    }

    /** The slider's listener: values the user sets go to onChange, letting go calls onFinish. */
    static final class SliderListener implements SeekBar.OnSeekBarChangeListener {
        final V1.c_2 onChange;
        final V1.a_2 onFinish;

        SliderListener(V1.c_2 onChange, V1.a_2 onFinish) {
            this.onChange = onChange;
            this.onFinish = onFinish;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                onChange.g(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onFinish.a();
        }
    }
}
