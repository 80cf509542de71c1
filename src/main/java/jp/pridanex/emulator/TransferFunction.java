/*
 * Two-argument function that renders into the store for the session given as the first argument,
 * using one of three renderers chosen by kind, and returns a shared constant.
 */
package jp.pridanex.emulator;

public final class TransferFunction implements V1.e_2 {
    public final int kind;
    public final L.e_2 store;

    public TransferFunction(L.e_2 store, int changed, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object f(Object o1, Object o2) {
        int kind = this.kind;
        // The first argument must be a D.q_2, or the cast throws before any rendering.
        D.q_2 session = (D.q_2) o1;
        switch (kind) {
            case 0: {
                int flags = D.b_2.s(7);
                ComposeViewKt.renderView(store, session, flags);
                return I1.o_2.a;
            }
            case 1: {
                int flags = D.b_2.s(7);
                EmulatorUtils.renderOverlay(store, session, flags);
                return I1.o_2.a;
            }
            default: {
                int flags = D.b_2.s(7);
                HintUi.HintBanner(store, session, flags);
                return I1.o_2.a;
            }
        }
    }
}
