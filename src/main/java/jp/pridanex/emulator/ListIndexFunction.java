/*
 * The content-type function that an indexed lazy list hands LazyListScope (s.f_2.a) for its
 * items: index -> content type of items[index]. The lists here give no content types, so every
 * index maps to null (one shared type, as Compose's itemsIndexed does by default); the index
 * must still name an item of the list.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class ListIndexFunction implements V1.c_2 {
    public final int kind;
    public final List items;

    public ListIndexFunction(int kind, List items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final Object g(Object index) {
        items.get(((Number) index).intValue());
        return null;
    }
}
