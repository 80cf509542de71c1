/*
 * Content of HintUi.HintList: the list's own content, given whether a hint target (a dialog or
 * the activity's navigation view) shows the hints; without one, nothing else draws them, so the
 * content runs as is and hint actions reach onHintAction only through that target.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class HintListContent implements V1.e_2 {
    public final boolean hasTarget;
    public final L.e_2 content;
    public final List items;
    public final V1.c_2 onHintAction;

    public HintListContent(boolean hasTarget, L.e_2 content, List items, V1.c_2 onHintAction) {
        this.hasTarget = hasTarget;
        this.content = content;
        this.items = items;
        this.onHintAction = onHintAction;
    }

    @Override
    public final Object f(Object composerArg, Object changedArg) {
        D.q_2 composer = (D.q_2) composerArg;
        if ((((Number) changedArg).intValue() & 3) == 2 && composer.x()) {
            composer.N();
        } else {
            content.f(composer, 0);
        }
        return I1.o_2.a;
    }
}
