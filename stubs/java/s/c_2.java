/* Stands in for the obfuscated androidx.compose.foundation.lazy.LazyItemScope, the receiver of an
 * item of a lazy list. column() is LazyColumn itself in plain views: a vertical ScrollView holding
 * a vertical LinearLayout, with every item the content adds composed in order (in a group keyed by
 * the item's key), spaced by the arrangement, scrolled to the list state's first visible item. */
package s;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public final class c_2 {
    static final c_2 INSTANCE = new c_2();

    private c_2() {
    }

    /** LazyColumn(modifier, state, arrangement, content): the list scrolls to the state's first
     * visible item once it is laid out. */
    public static void column(P.m_2 modifier, t_2 state, q.e_2 arrangement, V1.c_2 content, D.q_2 composer) {
        n0.e_2.Node node = composer.container(-740101031, modifier, c_2::scrollColumn, view -> (LinearLayout) ((ScrollView) view).getChildAt(0));
        node.policy = new q.q_2(arrangement == null ? q.h_2.a : arrangement, P.b_2.p);
        List<Object[]> blocks = new ArrayList<>();
        content.g((f_2) (count, key, contentType, itemContent) -> blocks.add(new Object[]{count, key, itemContent}));
        for (Object[] block : blocks) {
            int count = (Integer) block[0];
            V1.c_2 key = (V1.c_2) block[1];
            L.e_2 item = (L.e_2) block[2];
            for (int i = 0; i < count; i++) {
                composer.S(key != null ? java.util.Objects.hashCode(key.g(i)) : i);
                item.d(INSTANCE, i, composer, 0);
                composer.p(false);
            }
        }
        composer.p(true);
        if (state != null && state.firstVisibleItemIndex > 0) {
            ScrollView scroll = (ScrollView) node.view();
            int index = state.firstVisibleItemIndex;
            scroll.post(() -> {
                LinearLayout column = (LinearLayout) scroll.getChildAt(0);
                if (index < column.getChildCount()) {
                    scroll.scrollTo(0, column.getChildAt(index).getTop());
                }
            });
        }
    }

    private static ScrollView scrollColumn(Context context) {
        ScrollView scroll = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        return scroll;
    }
}
