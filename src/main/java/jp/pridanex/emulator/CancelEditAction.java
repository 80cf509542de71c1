/*
 * Wraps a call to EmulatorUtils.hideDialogIme as a no-argument Kotlin function value. It holds the
 * dialog state and the edit reference, and passes both on every invoke.
 */
package jp.pridanex.emulator;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class CancelEditAction extends FunctionReferenceImpl implements Function0 {
    public final MutableState state;
    public final W1.t_2 editRef;

    public CancelEditAction(MutableState state, W1.t_2 editRef) {
        // The super arguments only describe the referenced function for reflection and equality:
        // arity 0, its name and its signature. They do not change what invoke calls.
        super(0, Intrinsics.Kotlin.class, "cancelEdit", "show$cancelEdit(Landroidx/compose/runtime/MutableState;Lkotlin/jvm/internal/Ref$ObjectRef;)V", 0);
        this.state = state;
        this.editRef = editRef;
    }

    @Override
    public final Object invoke() {
        EmulatorUtils.hideDialogIme(this.state, this.editRef);
        return Unit.INSTANCE;
    }
}
