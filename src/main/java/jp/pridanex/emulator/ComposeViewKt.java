/*
 * Produces a UI element tied to the current View. renderView gets one ClearableState from
 * composer, builds a ViewStateCallback and a SyncRunnerLoop around it, then passes content
 * wrapping that state and the store to D.b_2.a. selectableClickable wraps a modifier with a
 * PressableModifier that carries the select and click callbacks.
 */
package jp.pridanex.emulator;

import android.view.View;

public abstract class ComposeViewKt {
    public static final D.W0_2 defaultProvider;

    static {
        DefaultLambda lambda = new DefaultLambda(0);
        defaultProvider = new D.W0_2(lambda);
    }

    public static final void renderView(L.e_2 store, D.q_2 composer, int changed) {
        composer.T(558684483);
        // When bits 0–1 of changed equal 2 and composer.x() returns true, only composer.N() runs
        // and no objects are built.
        if ((changed & 3) == 2 && composer.x()) {
            composer.N();
        } else {
            composer.S(1849434622);
            Object value = composer.H();
            D.Z_2 empty = D.k_2.a;
            // A new ClearableState is made only when composer.H() returns the D.k_2.a marker, and
            // it is then handed to composer.c0.
            if (value == empty) {
                value = new ClearableState();
                composer.c0(value);
            }
            ClearableState state = (ClearableState) value;
            composer.p(false);
            View view = (View) composer.k(o0.P_2.f);
            composer.S(-1633490746);
            // Using | instead of || makes composer.i run for both view and state; a true from
            // either, or the marker, rebuilds the callback.
            boolean changed2 = composer.i(view) | composer.i(state);
            Object value2 = composer.H();
            if (changed2 || value2 == empty) {
                value2 = new ViewStateCallback(0, view, state);
                composer.c0(value2);
            }
            V1.c_2 callback = (V1.c_2) value2;
            composer.p(false);
            D.b_2.c(view, callback, composer);
            composer.S(5004770);
            boolean changed3 = composer.i(state);
            Object value3 = composer.H();
            if (changed3 || value3 == empty) {
                value3 = new SyncRunnerLoop(state, null);
                composer.c0(value3);
            }
            V1.e_2 effect = (V1.e_2) value3;
            composer.p(false);
            D.b_2.e(composer, effect, state);
            D.b_2.a(defaultProvider.a(state), L.k_2.d(2048228867, new ComposeContentLambda(2, state, store), composer), composer, 56);
        }
        // Whichever branch ran, a non-null result from composer.r() gets a TransferFunction
        // holding the same store and changed value.
        D.v0_2 r = composer.r();
        if (r != null) {
            r.d = new TransferFunction(store, changed, 0);
        }
    }

    public static P.m_2 selectableClickable(P.m_2 modifier, o.i_2 interactionSource, V1.a_2 onSelect, V1.a_2 onClick, int changed) {
        // Bit 1 of changed drops interactionSource in favour of null, and bit 3 replaces onSelect
        // with DefaultLambda(1); changed 10 does both.
        o.i_2 source = (changed & 2) != 0 ? null : interactionSource;
        V1.a_2 onSelect2 = (changed & 8) != 0 ? new DefaultLambda(1) : onSelect;
        W1.j_2.e(modifier, "<this>");
        W1.j_2.e(onSelect2, "onSelect");
        W1.j_2.e(onClick, "onClick");
        PressableModifier pressableModifier = new PressableModifier(onSelect2, onClick, source, true, null);
        return modifier.c(new P.h_2(pressableModifier));
    }
}
