/* Stands in for the obfuscated androidx.compose.ui.Modifier.Companion (a, the empty modifier) and
 * is the base of every modifier of this stand-in: the empty one, a chain of two (Then) and one
 * element (El) that says how the plain view of a node is sized, padded, filled or made clickable.
 * It is also the modifier under its named aliases (UiModifier). */
package P;

import java.util.ArrayList;
import java.util.List;

public class j_2 implements ui.UiModifier {
    public static final j_2 a = new j_2();

    public j_2() {
    }

    @Override
    public m_2 c(m_2 other) {
        return then(other);
    }

    @Override
    public ui.UiModifier then(m_2 other) {
        if (other == null || other.getClass() == j_2.class || other instanceof ui.EmptyModifier
                || other instanceof ui.UiModifierRoot) {
            return this;
        }
        if (getClass() == j_2.class || this instanceof ui.EmptyModifier || this instanceof ui.UiModifierRoot) {
            return (ui.UiModifier) other;
        }
        return new Then(this, (j_2) other);
    }

    /** Adds the elements of this modifier, outermost first. */
    public void collect(List<El> out) {
    }

    /** The elements of a modifier, outermost first. */
    public static List<El> elements(m_2 modifier) {
        List<El> out = new ArrayList<>();
        if (modifier != null) {
            ((j_2) modifier).collect(out);
        }
        return out;
    }

    static final class Then extends j_2 {
        final j_2 outer;
        final j_2 inner;

        Then(j_2 outer, j_2 inner) {
            this.outer = outer;
            this.inner = inner;
        }

        @Override
        public void collect(List<El> out) {
            outer.collect(out);
            inner.collect(out);
        }
    }

    /** One element of a modifier chain. */
    public static class El extends j_2 {
        public static final int WIDTH = 1, HEIGHT = 2, MIN_HEIGHT = 3, MAX_WIDTH = 4, FILL = 5,
                PADDING = 6, OFFSET = 7, BACKGROUND = 8, BORDER = 9, CLICK = 10, WEIGHT = 11,
                ALIGN = 12, LAYER = 13, COMPOSED = 14, INERT = 15;

        public final int kind;
        public final float[] values;
        public final long color;
        public final Object value;
        public final boolean flag;

        public El(int kind, float[] values, long color, Object value, boolean flag) {
            this.kind = kind;
            this.values = values;
            this.color = color;
            this.value = value;
            this.flag = flag;
        }

        @Override
        public void collect(List<El> out) {
            out.add(this);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof El)) {
                return false;
            }
            El e = (El) o;
            return e.kind == kind && java.util.Arrays.equals(e.values, values) && e.color == color
                    && java.util.Objects.equals(e.value, value) && e.flag == flag;
        }

        @Override
        public int hashCode() {
            return kind * 31 + java.util.Arrays.hashCode(values);
        }
    }
}
