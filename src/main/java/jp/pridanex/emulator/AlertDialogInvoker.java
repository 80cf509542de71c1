/*
 * Stores sixteen dependencies for a control's settings dialog and, when f is invoked, forwards all
 * of them to ControlSettings.DialogContent together with the session object passed in. Every
 * reference is fixed at construction, and each call of f reuses the same references. Any change in
 * what the dialog shows must therefore happen inside the referenced objects, not in this invoker.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

public final class AlertDialogInvoker implements V1.e_2 {
    public final AlertDialog dialog;
    public final TouchControl control;
    public final D.j0_2 firstTrack;
    public final D.j0_2 secondTrack;
    public final D.l0_2 firstValue;
    public final D.l0_2 secondValue;
    public final D.l0_2 thirdValue;
    public final V1.c_2 firstCallback;
    public final V1.c_2 secondCallback;
    public final V1.e_2 pairFunction;
    public final V1.c_2 thirdCallback;
    public final SettingEditAction firstEdit;
    public final CancelEditAction cancelAction;
    public final V1.a_2 fileSource;
    public final SettingEditAction secondEdit;
    public final DialogDismisser dismisser;

    public AlertDialogInvoker(AlertDialog dialog, TouchControl control, D.j0_2 firstTrack, D.j0_2 secondTrack, D.l0_2 firstValue, D.l0_2 secondValue, D.l0_2 thirdValue, V1.c_2 firstCallback, V1.c_2 secondCallback, V1.e_2 pairFunction, V1.c_2 thirdCallback, SettingEditAction firstEdit, CancelEditAction cancelAction, V1.a_2 fileSource, SettingEditAction secondEdit, DialogDismisser dismisser, int flags) {
        this.dialog = dialog;
        this.control = control;
        this.firstTrack = firstTrack;
        this.secondTrack = secondTrack;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
        this.pairFunction = pairFunction;
        this.thirdCallback = thirdCallback;
        this.firstEdit = firstEdit;
        this.cancelAction = cancelAction;
        this.fileSource = fileSource;
        this.secondEdit = secondEdit;
        this.dismisser = dismisser;
    }

    /**
     * Both arguments are cast without checks: the first must be a D.q_2, and the second must be a
     * non-null Integer whose unboxed value is discarded. A wrong type throws ClassCastException
     * and a null second argument throws NullPointerException, either one before any dialog code
     * runs.
     */
    @Override
    public Object f(Object profile, Object scrollTarget) {
        D.q_2 profileSession = (D.q_2)profile;
        ((Integer)scrollTarget).intValue();
        // The final DialogContent argument always comes from D.b_2.s(1), never from the caller's
        // integer.
        int scrollId = D.b_2.s(1);
        AlertDialog dialog = this.dialog;
        TouchControl control = this.control;
        D.j0_2 track = this.firstTrack;
        D.j0_2 animationTrack = this.secondTrack;
        D.l0_2 firstValue = this.firstValue;
        D.l0_2 secondValue = this.secondValue;
        D.l0_2 thirdValue = this.thirdValue;
        V1.c_2 firstCallback = this.firstCallback;
        V1.c_2 secondCallback = this.secondCallback;
        V1.e_2 pairFunction = this.pairFunction;
        V1.c_2 thirdCallback = this.thirdCallback;
        SettingEditAction firstEdit = this.firstEdit;
        CancelEditAction cancelEditAction = this.cancelAction;
        V1.a_2 fileSource = this.fileSource;
        SettingEditAction secondEdit = this.secondEdit;
        DialogDismisser dismisser = this.dismisser;
        ControlSettings.DialogContent(dialog, control, track, animationTrack, firstValue, secondValue, thirdValue, firstCallback, secondCallback, pairFunction, thirdCallback, firstEdit, cancelEditAction, fileSource, secondEdit, dismisser, profileSession, scrollId);
        // The same I1.o_2.a value is returned whatever DialogContent does.
        return I1.o_2.a;
    }
}
