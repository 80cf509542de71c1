/*
 * Adapts a two-argument callback to HintUi.HintList. The constructor captures the item list,
 * source callback, dialog, profile store and position. invoke adds the profile session it receives
 * and forwards everything to HintUi.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

import java.util.List;

/** Hands the chosen profile session to HintUi together with the captured list, dialog and position. */
public final class ActionCallback2 implements ControllerFiles.PairFunction {
    public final List<String> items;
    public final ControllerFiles.ControllerFileCallback source;
    public final AlertDialog dialog;
    public final Profiles.ProfileStore listener;
    public final int position;
    public ActionCallback2(List<String> items, ControllerFiles.ControllerFileCallback source, AlertDialog dialog, Profiles.ProfileStore listener, int listItemHeightParam, int position) {
        this.items = items;
        this.source = source;
        this.dialog = dialog;
        this.listener = listener;
        this.position = position;
    }
    @Override
    public final Object invoke(Object obj, Object listItemHeightGridView) {
        SqlTextBuilder.ProfileSession profileSession = (SqlTextBuilder.ProfileSession) obj;
        int i = (Integer) listItemHeightGridView;
        HintUi.HintList(items, source, dialog, listener, profileSession, SqlTextBuilder.Randomizer.next(3073), position);
        return Results.DialogResult.INSTANCE;
    }
}
