/*
 * Fills the row list of a touch control's property page (SettingsPanelContent): one
 * ControlSettings.SettingRow per SettingItem, the row at index selected.g() highlighted. A row
 * tells onItemClick its index when chosen, onItemChange its index and a step when activated, and
 * onItemReset its index to restore the value. It is both the list content and the row content.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.util.List;

public final class SettingListBuilder implements V1.c_2, V1.g_2 {
    public final List items;
    public final D.j0_2 selected;
    public final Context context;
    public final V1.c_2 onItemClick;
    public final V1.e_2 onItemChange;
    public final V1.c_2 onItemReset;

    public SettingListBuilder(List items, D.j0_2 selected, Context context, V1.c_2 onItemClick, V1.e_2 onItemChange, V1.c_2 onItemReset) {
        this.items = items;
        this.selected = selected;
        this.context = context;
        this.onItemClick = onItemClick;
        this.onItemChange = onItemChange;
        this.onItemReset = onItemReset;
    }

    @Override
    public final Object g(Object scope) {
        ((s.f_2) scope).a(items.size(), null, null, new L.e_2(-1957624185, true, this));
        return I1.o_2.a;
    }

    /** One row: (item scope, index, composer, changed). */
    @Override
    public final Object d(Object scope, Object indexArg, Object composerArg, Object changed) {
        int index = ((Number) indexArg).intValue();
        D.q_2 composer = (D.q_2) composerArg;
        SettingItem item = (SettingItem) items.get(index);
        Integer position = Integer.valueOf(index);
        ControlSettings.SettingRow(item, index == selected.g(), item.value,
                () -> onItemClick.g(position),
                step -> onItemChange.f(position, step),
                () -> onItemReset.g(position),
                composer, 0);
        return I1.o_2.a;
    }
}
