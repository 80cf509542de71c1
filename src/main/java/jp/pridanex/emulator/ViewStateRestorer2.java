/*
 * Restores saved scroll state for one view from the bundle stored under its key in owner.state:
 * list and recycler positions when kind is 0, scroll offsets for ScrollView and
 * HorizontalScrollView otherwise.
 */
package jp.pridanex.emulator;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public final class ViewStateRestorer2 implements ViewStringCallback {

    public final ViewStateRestorer owner;
    public final int kind;

    public ViewStateRestorer2(ViewStateRestorer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(View view, String key) {
        switch (kind) {
        case 0:
            final Bundle state = owner.state.getBundle(key);
            if (state != null) {
                if (view instanceof AbsListView && state.containsKey("list")) {
                    final AbsListView list = (AbsListView) view;
                    // An empty list is skipped, since there is no row to select.
                    if (list.getCount() != 0) {
                        final int first = SettingsTransfer.resolvePosition(list, state.getString("firstKey"),
                            state.getInt("first"));
                        final int selected = SettingsTransfer.resolvePosition(list,
                            state.getString("selectedKey"), state.getInt("selected", -1));
                        // The saved selection wins only when it was visible and still resolves to
                        // a non-negative position; otherwise the first visible row is restored.
                        final boolean selectedVisible =
                            state.getBoolean("selectedVisible") && selected >= 0;
                        // The stored top has the list's top padding subtracted before use as the
                        // offset: top 48 with padding 16 gives 32.
                        list.setSelectionFromTop(selectedVisible ? selected : first,
                            state.getInt(selectedVisible ? "selectedTop" : "top")
                                - list.getListPaddingTop());
                    }
                } else if (view instanceof g1.b0_2 && state.containsKey("recycler")) {
                    final g1.K_2 layout = ((g1.b0_2) view).getLayoutManager();
                    if (layout != null) {
                        layout.c0(state.getParcelable("recycler"));
                    }
                }
            }
            break;

        default:
            final BaseBundle scroll = owner.state.getBundle(key);
            if (scroll != null) {
                if (view instanceof ScrollView || view instanceof HorizontalScrollView) {
                    // Missing x or y keys read as 0, so a partial bundle scrolls to the origin on
                    // that axis; other view types are ignored.
                    view.scrollTo(scroll.getInt("x"), scroll.getInt("y"));
                }
            }
            break;
        }
    }
}
