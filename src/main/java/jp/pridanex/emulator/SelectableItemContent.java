/*
 * Renders one entry of a page list inside a column. It looks up the page's label string, marks the
 * entry selected when its index equals the current selection, and shows it as a
 * ControlSettings.SettingHeader. The click callback calls onSelect with this index. It is cached in
 * the composer and rebuilt only when the handler or index changed.
 */
package jp.pridanex.emulator;

import android.content.Context;

public final class SelectableItemContent extends W1.k_2 implements V1.g_2 {
    public final P1.a_2 items;
    public final D.j0_2 selection;
    public final V1.c_2 onSelect;

    @Override
    public final Object d(Object obj, Object obj2, Object obj3, Object obj4) {
        s.c_2 columnScope = (s.c_2) obj;
        int index = ((Number) obj2).intValue();
        D.q_2 composer2 = (D.q_2) obj3;
        int i3 = ((Number) obj4).intValue();
        int flags = i3;
        // When the caller's flags do not say whether columnScope or index changed, the composer is
        // asked and the answer is ORed into flags.
        if ((i3 & 6) == 0) {
            flags |= composer2.g(columnScope) ? 4 : 2;
        }
        if ((i3 & 0x30) == 0) {
            flags |= composer2.e(index) ? 32 : 16;
        }
        // The body runs only when K returns true; otherwise N is called and the previous output is
        // kept.
        if (composer2.K(flags & 1, (flags & 0x93 ^ 0x92) != 0)) {
            LabelResource page = (LabelResource) this.items.get(index);
            composer2.S(1823574269);
            Context context = (Context) composer2.k(o0.P_2.b);
            String name = context.getString(page.labelRes);
            W1.j_2.d(name, "getString(...)");
            int selectedIndex = this.selection.g();
            boolean selected = index == selectedIndex;
            composer2.S(-1633490746);
            V1.c_2 handler = this.onSelect;
            boolean changed1 = composer2.g(handler);
            // changed2 reuses the index-change bit from flags, or asks the composer again, to
            // decide whether the cached callback went stale.
            boolean changed2 = ((flags & 0x70 ^ 0x30) <= 32 || !composer2.e(index)) && (flags & 0x30) != 32 ? false : true;
            boolean nextValue = changed1 | changed2;
            Object item = composer2.H();
            // Recreate the click callback only when its inputs changed
            if (nextValue || item == D.k_2.a) {
                // The task captures the current handler and index, so a stale cache would select
                // the wrong page.
                UnitCallbackTask task = new UnitCallbackTask(handler, index, 0);
                item = task;
                composer2.c0(task);
            }
            V1.a_2 onClick = (V1.a_2) item;
            composer2.p(false);
            ControlSettings.SettingHeader(name, selected, onClick, composer2, 0);
            composer2.p(false);
        } else {
            composer2.N();
        }
        return I1.o_2.a;
    }

    public SelectableItemContent(P1.a_2 availablePages, D.j0_2 selectedPage, V1.c_2 onPageSelected) {
        super(4);
        this.items = availablePages;
        this.selection = selectedPage;
        this.onSelect = onPageSelected;
    }
}
