/*
 * Adapts two composable calls to a two-argument callback, with mode fixed by the constructor. The
 * String-payload constructor selects ApiClient.ChoiceRow, and the P.m_2 constructor selects the
 * StatusBadge, FineTuneComponents.FineTuneTab; it is the restart block of both.
 * Both pass the name, both flags and the success and failure actions through, and cast the first
 * argument to D.q_2. The changed argument and the trailing int constructor argument are never
 * read.
 */
package jp.pridanex.emulator;

public final class SwitchableCallback implements V1.e_2 {
    public final String name;
    public final Object payload;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final V1.a_2 onSuccess;
    public final V1.a_2 onFailure;
    public final int mode;

    public SwitchableCallback(String name, String payload, boolean flagOne, boolean flagTwo, V1.a_2 onSuccess, V1.a_2 onFailure, int unused) {
        this.mode = 0;
        this.name = name;
        this.payload = payload;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    public SwitchableCallback(String name, boolean flagOne, boolean flagTwo, P.m_2 modifier, V1.a_2 onSuccess, V1.a_2 onFailure, int unused) {
        this.mode = 1;
        this.name = name;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        // The payload holds the modifier here, and f casts it back in mode 1. Payload type and
        // mode must therefore always agree.
        this.payload = modifier;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final Object f(Object composer, Object changed) {
        switch (mode) {
            case 0: {
                D.q_2 profileSession = (D.q_2) composer;
                // Each mode passes its own fixed value to D.b_2.s: 1 here and 24577 for
                // StatusBadge.
                int generation = D.b_2.s(1);
                V1.a_2 onSuccess = this.onSuccess;
                V1.a_2 onFailure = this.onFailure;
                ApiClient.ChoiceRow(this.name, (String) this.payload, this.flagOne, this.flagTwo, onSuccess, onFailure, profileSession, generation);
                return I1.o_2.a;
            }
            default: {
                D.q_2 profileSession = (D.q_2) composer;
                int generation = D.b_2.s(24577);
                V1.a_2 onSuccess = this.onSuccess;
                V1.a_2 onFailure = this.onFailure;
                FineTuneComponents.FineTuneTab(this.name, this.flagOne, this.flagTwo, (P.m_2) this.payload, onSuccess, onFailure, profileSession, generation);
                return I1.o_2.a;
            }
        }
    }
}
