/*
 * Key function of a lazy list (LazyListContent): kind 0 keys row i by the name of the EditorItem
 * at i, so a row keeps its state when the list changes around it.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class ListItemKeys implements V1.c_2 {
    public final int kind;
    public final List items;

    public ListItemKeys(int kind, List items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final Object g(Object index) {
        return ((Enum) items.get(((Number) index).intValue())).name();
    }
}
