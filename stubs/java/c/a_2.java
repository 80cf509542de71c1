/* Stands in for the obfuscated androidx.activity.compose.ComponentActivityKt: a holds the layout
 * params setContent gives a new content view (wrap content both ways). */
package c;

import android.view.ViewGroup;

public final class a_2 {
    public static final ViewGroup.LayoutParams a = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private a_2() {
    }
}
