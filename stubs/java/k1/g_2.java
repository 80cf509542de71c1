/* Stands in for the obfuscated lambdas of androidx.savedstate's ViewTreeSavedStateRegistryOwner: f
 * steps from a view to its parent view, g reads the owner a view carries under the saved-state
 * owner tag (id 2131165316). Walked as generateSequence(view, f).mapNotNull(g).firstOrNull(). */
package k1;

import android.view.View;

public final class g_2 implements V1.c_2 {
    /** The view tag under which a view carries its SavedStateRegistryOwner. */
    public static final int OWNER_TAG = 2131165316;

    public static final g_2 f = new g_2(0);
    public static final g_2 g = new g_2(1);

    private final int kind;

    private g_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object g(Object view) {
        View v = (View) view;
        if (kind == 0) {
            Object parent = v.getParent();
            return parent instanceof View ? parent : null;
        }
        return v.getTag(OWNER_TAG);
    }
}
