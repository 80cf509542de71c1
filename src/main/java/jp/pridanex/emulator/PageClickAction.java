/*
 * Selecting a row of the touch layout editor's side list (ControlRowContent): the row's index
 * becomes the selected page.
 */
package jp.pridanex.emulator;

public final class PageClickAction implements V1.a_2 {
    public final int index;
    public final D.j0_2 pageIndex;

    public PageClickAction(int index, D.j0_2 pageIndex) {
        this.index = index;
        this.pageIndex = pageIndex;
    }

    @Override
    public final Object a() {
        pageIndex.h(index);
        return I1.o_2.a;
    }
}
