/* Stands in for androidx.compose.foundation.ScrollState under a named type: the scroll value,
 * its interaction source and the saver that keeps it. Plain views scroll themselves, so the value
 * is only kept. */
package scroll;

public final class ScrollPosition {
    public static final saveable.StateSaver saver = new saveable.StateSaver() {
    };

    public final o.i_2 interactions = new o.i_2();
    public int value;

    public ScrollPosition(int initial) {
        this.value = initial;
    }
}
