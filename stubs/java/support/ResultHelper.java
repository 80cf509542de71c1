/* Stands in for named helpers: border(m, width, colour) is Modifier.border with a rectangle (a
 * stroke on the view's background), round is Float.roundToInt. */
package support;

public final class ResultHelper {
    private ResultHelper() {
    }

    public static ui.UiModifier border(P.m_2 modifier, float width, long color) {
        return ((ui.UiModifier) modifier).then(new P.j_2.El(P.j_2.El.BORDER, new float[]{width}, color, null, false));
    }

    public static int round(float value) {
        return kotlin.math.MathKt.roundToInt(value);
    }
}
