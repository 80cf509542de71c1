/*
 * Builds a composed modifier that makes a control pressable. Each instance keeps its own key
 * object and compares it with the owner held by the shared ClearableState, drawing a 2-wide
 * outline while it is the owner. It adds click handling that calls the release path and pointer
 * input driven by the press and release holders. When no interaction source is passed, a
 * remembered one is used. The effect, click and gesture-handler objects are cached in slots and
 * rebuilt only when the inputs they capture change.
 */
package jp.pridanex.emulator;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.SuspendPointerInputElement;

public final class PressableModifier implements V1.f_2 {
    public final V1.a_2 $onPress;
    public final V1.a_2 $onRelease;
    public final o.i_2 $interactionSource;
    public final boolean $isEnabled;
    public final m.W_2 $hapticFeedback;

    public PressableModifier(V1.a_2 onPress, V1.a_2 onRelease, o.i_2 interactionSource, boolean isEnabled, m.W_2 hapticFeedback) {
        this.$onPress = onPress;
        this.$onRelease = onRelease;
        this.$interactionSource = interactionSource;
        this.$isEnabled = isEnabled;
        this.$hapticFeedback = hapticFeedback;
    }

    @Override
    public final Object e(Object obj, Object obj2, Object obj3) {
        P.m_2 modifier = (P.m_2) obj;
        D.q_2 composer = (D.q_2) obj2;
        ((Number) obj3).intValue();
        W1.j_2.e(modifier, "$this$composed");
        composer.S(-276468494);
        ClearableState clearableState = (ClearableState) composer.k(ComposeViewKt.defaultProvider);
        composer.S(1849434622);
        // A fresh Object remembered once per call site gives this instance an identity, which the
        // effect, the handler and the outline check compare against clearableState.owner.
        Object pressKey = composer.H();
        D.Z_2 empty = D.k_2.a;
        if (pressKey == empty) {
            pressKey = new Object();
            composer.c0(pressKey);
        }
        composer.p(false);
        // Both callbacks are wrapped in holders that the cached handlers receive in place of the
        // raw lambdas.
        D.d0_2 pressState = D.b_2.p(this.$onPress, composer);
        D.d0_2 releaseState = D.b_2.p(this.$onRelease, composer);
        composer.S(601756014);
        o.i_2 interactionSource = this.$interactionSource;
        // A null source is replaced by one created on first composition and then reused, so the
        // clickable sees the same source across passes.
        if (interactionSource == null) {
            composer.S(1849434622);
            Object remembered = composer.H();
            if (remembered == empty) {
                remembered = new o.i_2();
                composer.c0(remembered);
            }
            interactionSource = (o.i_2) remembered;
            composer.p(false);
        }
        composer.p(false);
        boolean z = this.$isEnabled;
        Boolean enabledKey = z;
        composer.S(-1746271574);
        // PressEffect is rebuilt when the enabled flag, the shared state or the key changes;
        // D.b_2.d runs it keyed by the press key and the enabled flag.
        boolean effectChanged = composer.h(z) | composer.i(clearableState) | composer.i(pressKey);
        Object effect = composer.H();
        if (effectChanged || effect == empty) {
            effect = new EffectDisposer(z, clearableState, pressKey);
            composer.c0(effect);
        }
        V1.c_2 effectCallback = (V1.c_2) effect;
        composer.p(false);
        D.b_2.d(pressKey, enabledKey, effectCallback, composer);
        P.m_2 modifierCompanion = P.j_2.a;
        // Outline the control while this instance holds the press.
        P.m_2 highlighted = modifier.c(z && clearableState.state.getValue() == pressKey ? Y1.a_2.h(modifierCompanion, 2, W.n_2.c) : modifierCompanion);
        composer.S(-1633490746);
        boolean clickChanged = composer.i(clearableState) | composer.g(releaseState);
        Object click = composer.H();
        if (clickChanged || click == empty) {
            // The click action is PressReleaseAction in mode 0, which gets the shared state and
            // the release holder rather than the release lambda itself.
            click = new ActionTask(0, clearableState, releaseState);
            composer.c0(click);
        }
        V1.a_2 onClick = (V1.a_2) click;
        composer.p(false);
        // The enabled flag is passed to the clickable, so clicks are handled only when it is true.
        P.m_2 clickable = androidx.compose.foundation.a_2.c(highlighted, interactionSource, this.$hapticFeedback, z, onClick);
        Boolean pointerKey = z;
        composer.S(-1224400529);
        boolean handlerChanged = composer.h(z) | composer.i(clearableState) | composer.i(pressKey) | composer.g(releaseState) | composer.g(pressState);
        Object handler = composer.H();
        if (handlerChanged || handler == empty) {
            handler = new PointerDragHandler(this.$isEnabled, clearableState, pressKey, releaseState, pressState);
            composer.c0(handler);
        }
        PointerInputEventHandler pointerHandler = (PointerInputEventHandler) handler;
        composer.p(false);
        h0.g_2 pointerDefaults = h0.t_2.a;
        // Pointer input is keyed by the enabled flag and the press key, so the gesture handler
        // restarts when either one changes.
        P.m_2 result = clickable.c(new SuspendPointerInputElement(pointerKey, pressKey, pointerHandler, 4));
        // Closes the group opened at the start of this method.
        composer.p(false);
        return result;
    }
}
