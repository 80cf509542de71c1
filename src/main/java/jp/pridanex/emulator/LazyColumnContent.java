/*
 * Content callback that fills a lazy list scope with one entry per element of items. It passes the
 * stored list state, context and content callbacks on to a ButtonMappingRow that renders the
 * entries.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.util.List;

public final class LazyColumnContent implements V1.c_2 {
    public LazyColumnContent(final List items, final D.j0_2 listState,
                      final Context context, final V1.c_2 headerContent,
                      final V1.e_2 keyFactory, final V1.c_2 itemContent) {
        super();
        this.items = items;
        this.listState = listState;
        this.context = context;
        this.headerContent = headerContent;
        this.keyFactory = keyFactory;
        this.itemContent = itemContent;
    }

    @Override
    public final Object g(Object data) {
        s.f_2 scope = (s.f_2)data;
        W1.j_2.e(scope, "$this$LazyColumn");
        FieldLabelMapper labelMapper = new FieldLabelMapper();
        // The count is read on each call, so the list reflects items as they are when g runs.
        int count = this.items.size();
        // Keys come from FieldLabelMapper, which casts each element to CompatibilityField and
        // returns its id, so items must hold CompatibilityField values.
        A0.g_2 keyProvider = new A0.g_2(10, labelMapper, this.items);
        ListIndexFunction contentType = new ListIndexFunction(1, this.items);
        // Every argument of this object is forwarded to ButtonMappingRow unchanged, so the row
        // sees the same list state and callbacks as this object.
        L.e_2 content = new L.e_2(-1091073711, true, new ButtonMappingRow(this.items, this.listState, this.context, this.headerContent, this.keyFactory, this.itemContent));
        scope.a(count, keyProvider, contentType, content);
        return I1.o_2.a;
    }

    public final List items;
    public final D.j0_2 listState;
    public final Context context;
    public final V1.c_2 headerContent;
    public final V1.e_2 keyFactory;
    public final V1.c_2 itemContent;
}
