/*
 * Stands in for the shrunk lambdas of androidx.lifecycle.ViewTreeViewModelStoreOwner: h maps a view
 * to its parent view (or null), i maps a view to its view-model-store owner tag (id
 * view_tree_view_model_store_owner, 2131165317 in this app), or null.
 */
package androidx.lifecycle;

import android.view.View;
import android.view.ViewParent;

public final class c0_2 implements V1.c_2 {
    public static final int TAG_ID = 2131165317;
    public static final c0_2 h = new c0_2(0);
    public static final c0_2 i = new c0_2(1);

    private final int kind;

    private c0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object g(Object value) {
        View view = (View) value;
        if (kind == 0) {
            ViewParent parent = view.getParent();
            return parent instanceof View ? parent : null;
        }
        return view.getTag(TAG_ID);
    }
}
