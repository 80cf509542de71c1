/*
 * Stands in for the shrunk androidx.lifecycle.ViewTreeLifecycleOwner: b(view) finds the lifecycle
 * owner set as a tag (id view_tree_lifecycle_owner, 2131165314 in this app) on the view or its
 * nearest ancestor, or null.
 */
package androidx.lifecycle;

import android.view.View;
import android.view.ViewParent;

public final class U_2 {
    public static final int TAG_ID = 2131165314;

    private U_2() {
    }

    public static LifecycleOwner b(View view) {
        View current = view;
        while (current != null) {
            Object tag = current.getTag(TAG_ID);
            if (tag instanceof LifecycleOwner) {
                return (LifecycleOwner) tag;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
