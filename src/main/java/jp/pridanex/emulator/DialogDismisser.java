/*
 * Dismisses the AlertDialog stored in dialogRef when a() is invoked, then returns I1.o_2.a.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

public final class DialogDismisser extends W1.h_2 implements V1.a_2 {
    public final W1.t_2 dialogRef;

    public DialogDismisser(W1.t_2 ref) {
        super(0, W1.i_2.class, "dismiss", "show$dismiss(Lkotlin/jvm/internal/Ref$ObjectRef;)V", 0);
        this.dialogRef = ref;
    }

    @Override
    public final Object a() {
        Object value = this.dialogRef.e;
        if (value != null) {
            ((AlertDialog) value).dismiss();
            return I1.o_2.a;
        }
        // With no dialog stored it calls W1.j_2.j with "dialog", and if that call returns, throw
        // null raises a NullPointerException.
        W1.j_2.j("dialog");
        throw null;
    }
}
