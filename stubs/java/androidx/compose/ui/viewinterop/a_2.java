/* Stands in for the obfuscated androidx.compose.ui.viewinterop.AndroidView_androidKt: b is
 * AndroidView(factory, modifier, update): the view the factory makes from the context is the
 * node's view, and update runs on it every pass. */
package androidx.compose.ui.viewinterop;

import android.view.View;

public final class a_2 {
    private a_2() {
    }

    public static void b(V1.c_2 factory, P.m_2 modifier, V1.c_2 update, D.q_2 composer, int changed, int defaults) {
        View view = composer.leaf(-1783766393, modifier, context -> (View) factory.g(context));
        if (update != null) {
            update.g(view);
        }
    }
}
