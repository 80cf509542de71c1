/*
 * Implements a two-argument function whose body is chosen by kind. Kind 0 forwards the first
 * argument and 0 to the stored L.e_2 callable. Kind 1 builds an A.a_2 from TouchEditorPalette
 * colors, read through HintUi.hintShape, plus fixed C.a_2 constants, and passes it with the
 * stored callable to A.l_2.a. Any other kind reads the fast_splash preference and passes it, with
 * a cached openShell reference on the SplashActivity, to DialogUtils.FinishedEffect. Every kind
 * first checks the same skip condition and always returns I1.o_2.a.
 */
package jp.pridanex.emulator;

import android.content.Context;

public final class ComposableLambda implements V1.e_2 {

    /**
     * Selects the branch in f; every value other than 0 and 1 takes the splash branch.
     */
    public final int kind;
    /**
     * Cast per kind: to L.e_2 for kinds 0 and 1, and to SplashActivity otherwise.
     */
    public final Object context;

    public ComposableLambda(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    public @Override
    Object f(Object firstArg, Object secondArg) {
        I1.o_2 result = I1.o_2.a;
        Object context = this.context;
        switch (this.kind) {
            case 0: {
                D.q_2 session = (D.q_2) firstArg;
                // The body is skipped through session.N() only when the low two bits of secondArg
                // equal 2 and session.x() is true; for example 6 & 3 = 2 may skip, while 3 & 3 = 3
                // always runs the body.
                if ((((Number) secondArg).intValue() & 3) == 2 && session.x()) {
                    session.N();
                } else {
                    Integer id = 0;
                    ((L.e_2) context).f(session, id);
                }
                return result;
            }
            case 1: {
                D.q_2 session = (D.q_2) firstArg;
                if ((((Number) secondArg).intValue() & 3) == 2 && session.x()) {
                    session.N();
                } else {
                    D.W0_2 localKey = HintUi.hintShape;
                    // The four palette colors are read separately; accentColor is passed twice and
                    // W.n_2.c fills three slots, so the argument order to A.a_2 matters when
                    // editing.
                    long colorSet = ((TouchEditorPalette) session.k(localKey)).green;
                    long colorSet2 = ((TouchEditorPalette) session.k(localKey)).background;
                    long colorSet3 = ((TouchEditorPalette) session.k(localKey)).card;
                    long colorSet4 = ((TouchEditorPalette) session.k(localKey)).input;
                    long colorSet5 = W.n_2.c;
                    D.W0_2 localKey2 = A.c_2.a;
                    long colorSet6 = C.a_2.p;
                    long colorSet7 = C.a_2.h;
                    long colorSet8 = C.a_2.d;
                    long colorSet9 = C.a_2.r;
                    long colorSet10 = C.a_2.i;
                    long colorSet11 = C.a_2.s;
                    long colorSet12 = C.a_2.j;
                    long colorSet13 = C.a_2.A;
                    long colorSet14 = C.a_2.l;
                    long colorSet15 = C.a_2.B;
                    long colorSet16 = C.a_2.m;
                    long colorSet17 = C.a_2.k;
                    long colorSet18 = C.a_2.e;
                    long colorSet19 = C.a_2.c;
                    long colorSet20 = C.a_2.a;
                    long colorSet21 = C.a_2.f;
                    long colorSet22 = C.a_2.b;
                    long colorSet23 = C.a_2.g;
                    long colorSet24 = C.a_2.n;
                    long colorSet25 = C.a_2.o;
                    long colorSet26 = C.a_2.q;
                    long colorSet27 = C.a_2.t;
                    long colorSet28 = C.a_2.u;
                    long colorSet29 = C.a_2.v;
                    long colorSet30 = C.a_2.w;
                    long colorSet31 = C.a_2.x;
                    long colorSet32 = C.a_2.y;
                    long colorSet33 = C.a_2.z;
                    A.l_2.a(new A.a_2(colorSet, colorSet5, colorSet6, colorSet7, colorSet8, colorSet9, colorSet10, colorSet11, colorSet12, colorSet13, colorSet14, colorSet15, colorSet16, colorSet2, colorSet5, colorSet3, colorSet5, colorSet4, colorSet17, colorSet, colorSet18, colorSet19, colorSet20, colorSet21, colorSet22, colorSet23, colorSet24, colorSet25, colorSet26, colorSet27, colorSet33, colorSet28, colorSet29, colorSet30, colorSet31, colorSet32), null, null, (L.e_2) context, session, 0);
                }
                return result;
            }
            default: {
                D.q_2 session = (D.q_2) firstArg;
                if ((((Number) secondArg).intValue() & 3) == 2 && session.x()) {
                    session.N();
                } else {
                    Context activity = (SplashActivity) context;
                    // Preferences are opened with mode 0, and a missing fast_splash key reads as
                    // false.
                    boolean booleanValue = activity.getSharedPreferences("x360_mobile_startup", 0).getBoolean("fast_splash", false);
                    session.S(5004770);
                    boolean invalid = session.i(activity);
                    Object remembered = session.H();
                    // The openShell reference is rebuilt only when session.i(activity) returns
                    // true or nothing was stored yet (D.k_2.a); otherwise the stored one is reused
                    // across calls.
                    if (invalid || remembered == D.k_2.a) {
                        remembered = new U.e_2(0, activity, SplashActivity.class, "openShell", "openShell()V", 0, 6);
                        session.c0(remembered);
                    }
                    W1.h_2 openShell = (W1.h_2) remembered;
                    session.p(false);
                    DialogUtils.FinishedEffect(booleanValue, (V1.a_2) openShell, session, 48);
                }
                return result;
            }
        }
    }
}
