/*
 * Fills a lazy list scope with one row per entry of items. It calls a on the scope with the item
 * count, a ListItemKeys over the same list, and a ControlRowContent that receives the list plus
 * the state, colors, callbacks, text styles and list state held here.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class LazyListContent implements V1.c_2 {
    public final List items;
    public final StateHolderLabels itemState;
    public final P1.a_2 colors;
    public final ControlsLayoutController callbacks;
    public final D.d0_2 titleStyle;
    public final D.d0_2 subtitleStyle;
    public final D.j0_2 listState;

    public LazyListContent(List items, StateHolderLabels itemState, P1.a_2 colors, ControlsLayoutController callbacks, D.d0_2 titleStyle, D.d0_2 subtitleStyle, D.j0_2 listState) {
        this.items = items;
        this.itemState = itemState;
        this.colors = colors;
        this.callbacks = callbacks;
        this.titleStyle = titleStyle;
        this.subtitleStyle = subtitleStyle;
        this.listState = listState;
    }

    @Override
    public Object g(Object $this$LazyColumn) {
        s.f_2 lazyListScope = (s.f_2) $this$LazyColumn;
        List items = this.items;
        // items is passed to both ListItemKeys and ControlRowContent, so keys and rows index the
        // same list.
        lazyListScope.a(items.size(), null, new ListItemKeys(0, items), new L.e_2(-1091073711, true, new ControlRowContent(
                items,
                this.itemState,
                this.colors,
                this.callbacks,
                this.titleStyle,
                this.subtitleStyle,
                this.listState)));
        return I1.o_2.a;
    }
}
