/*
 * Restart block of HintUi.HintList: runs it again with the arguments of the pass that stored it.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

import java.util.List;

/**
 * Captures the items, hint action, dialog target, content and the changed and defaults flags of
 * one HintList call, and replays that call on whatever composer f receives, ignoring f's second
 * argument.
 */
public final class HintListRestart implements V1.e_2 {
    public final List items;
    public final V1.c_2 onHintAction;
    public final AlertDialog target;
    public final L.e_2 content;
    public final int changed;
    public final int defaults;

    public HintListRestart(List items, V1.c_2 onHintAction, AlertDialog target, L.e_2 content, int changed, int defaults) {
        this.items = items;
        this.onHintAction = onHintAction;
        this.target = target;
        this.content = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object f(Object composer, Object ignored) {
        // changed gets its low bit set before D.b_2.s turns it into the flags argument, while
        // defaults goes through as stored.
        HintUi.HintList(items, onHintAction, target, content, (D.q_2) composer, D.b_2.s(changed | 1), defaults);
        return I1.o_2.a;
    }
}
