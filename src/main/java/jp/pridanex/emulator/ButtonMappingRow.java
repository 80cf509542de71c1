/*
 * Renders the entry at an index of a LazyColumnContent list as a ControlSettings.SettingHeader:
 * its label is what headerContent gives for the CompatibilityField there, it is selected when the
 * index equals listState, and a click hands the index to itemContent.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.util.List;

public final class ButtonMappingRow extends W1.k_2 implements V1.g_2 {
    public final List items;
    public final D.j0_2 listState;
    public final Context context;
    public final V1.c_2 headerContent;
    public final V1.e_2 keyFactory;
    public final V1.c_2 itemContent;

    public ButtonMappingRow(List items, D.j0_2 listState, Context context, V1.c_2 headerContent, V1.e_2 keyFactory, V1.c_2 itemContent) {
        super(4);
        this.items = items;
        this.listState = listState;
        this.context = context;
        this.headerContent = headerContent;
        this.keyFactory = keyFactory;
        this.itemContent = itemContent;
    }

    @Override
    public final Object d(Object scope, Object index, Object composer, Object changed) {
        int position = ((Number) index).intValue();
        CompatibilityField field = (CompatibilityField) this.items.get(position);
        String label = String.valueOf(this.headerContent.g(field));
        boolean selected = position == this.listState.g();
        ControlSettings.SettingHeader(label, selected, new UnitCallbackTask(this.itemContent, position, 0), (D.q_2) composer, 0);
        return I1.o_2.a;
    }
}
