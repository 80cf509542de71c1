/*
 * Adapts a two-argument callback to HintUi.HintList. The constructor captures the item list,
 * source callback, dialog, profile store and position. invoke adds the profile session it receives
 * and forwards everything to HintUi.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

import java.util.List;

/** Hands the chosen profile session to HintUi together with the captured list, dialog and position. */
public final class ActionCallback2 implements V1.e_2 {
    public final List<String> items;
    public final V1.c_2 source;
    public final AlertDialog dialog;
    public final L.e_2 listener;
    public final int position;
    public ActionCallback2(List<String> items, V1.c_2 source, AlertDialog dialog, L.e_2 listener, int listItemHeightParam, int position) {
        this.items = items;
        this.source = source;
        this.dialog = dialog;
        this.listener = listener;
        this.position = position;
    }
    @Override
    public final Object f(Object obj, Object listItemHeightGridView) {
        D.q_2 profileSession = (D.q_2) obj;
        int i = (Integer) listItemHeightGridView;
        HintUi.HintList(items, source, dialog, listener, profileSession, D.b_2.s(3073), position);
        return results.DialogResult.INSTANCE;
    }
}
