/*
 * Fills the page list on the side of a touch control's property dialog (SettingsPanelContent,
 * kind 4): one selectable header per LabelResource page, the selected page taken from
 * selectedPage and a tap handed to onPageSelected with the page's index.
 */
package jp.pridanex.emulator;

import java.util.AbstractList;

public final class ListContentBuilder implements V1.c_2 {
    public final int kind;
    public final D.j0_2 selectedPage;
    public final V1.c_2 onPageSelected;

    public ListContentBuilder(int kind, D.j0_2 selectedPage, V1.c_2 onPageSelected) {
        this.kind = kind;
        this.selectedPage = selectedPage;
        this.onPageSelected = onPageSelected;
    }

    @Override
    public final Object g(Object scope) {
        Pages pages = new Pages();
        ((s.f_2) scope).a(pages.size(), null, null,
                new L.e_2(-1348721570, true, new SelectableItemContent(pages, selectedPage, onPageSelected)));
        return I1.o_2.a;
    }

    /** The pages as the read-only list SelectableItemContent takes. */
    public static final class Pages extends AbstractList implements P1.a_2 {
        @Override
        public Object get(int index) {
            return LabelResource.entries.get(index);
        }

        @Override
        public int size() {
            return LabelResource.entries.size();
        }
    }
}
