/* Stands in for the obfuscated androidx.compose.foundation.layout.BoxScopeInstance: a() is
 * Modifier.align(Alignment.Center) for a child of a box. */
package androidx.compose.foundation.layout;

import android.view.Gravity;

public final class a_2 {
    public static final a_2 a = new a_2();

    private a_2() {
    }

    public ui.UiModifier a() {
        return new P.j_2.El(P.j_2.El.ALIGN, new float[]{Gravity.CENTER}, 0, null, false);
    }
}
