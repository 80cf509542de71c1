/* Stands in for the obfuscated androidx.compose.material3.TextKt: b is Text, shown as a TextView
 * with the text, colour, size (sp), weight, alignment and line limits given. */
package A;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public final class Z_2 {
    private Z_2() {
    }

    /**
     * Unlike Compose's Text, this stub ignores letterSpacing, lineHeight, softWrap, minLines and
     * style, and applies fontSize only in sp, so em sizes leave the default size.
     */
    public static void b(String text, P.m_2 modifier, long color, long fontSize, A0.n_2 fontWeight, long letterSpacing,
            H0.k_2 textAlign, long lineHeight, int overflow, boolean softWrap, int maxLines, int minLines, Object style,
            D.q_2 composer, int changed, int changed1, int defaults) {
        TextView view = (TextView) composer.leaf(-1290127231, modifier, TextView::new);
        view.setText(text);
        if (color != 0 && color != 16) {
            view.setTextColor(n0.e_2.argb(color));
        }
        if ((fontSize >>> 32) == 1) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.intBitsToFloat((int) fontSize));
        }
        view.setTypeface(null, fontWeight != null && fontWeight.weight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
        if (textAlign != null) {
            view.setGravity(textAlign.a == 3 ? Gravity.CENTER_HORIZONTAL
                    : textAlign.a == 2 || textAlign.a == 6 ? Gravity.END : Gravity.START);
        }
        view.setMaxLines(maxLines > 0 ? maxLines : Integer.MAX_VALUE);
        view.setEllipsize(overflow == 2 ? TextUtils.TruncateAt.END : null);
    }
}
