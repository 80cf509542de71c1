/*
 * When called with a composer, passes the stored flag and callback to DialogUtils.FinishedEffect
 * with D.b_2.s(49), then returns I1.o_2.a.
 */
package jp.pridanex.emulator;

public final class FlagAction2 implements V1.e_2 {

    public final V1.a_2 callback;
    public final boolean flag;

    public FlagAction2(final boolean flag, final V1.a_2 callback, final int changed) {
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final Object f(final Object composer, final Object ignored) {
        DialogUtils.FinishedEffect(flag, callback, (D.q_2) composer, D.b_2.s(49));
        return I1.o_2.a;
    }
}
