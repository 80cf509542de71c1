/*
 * Stands in for Compose's Stroke draw style (renamed): stroke width, miter limit, join (0 miter,
 * 1 round, 2 bevel) and cap (0 butt, 1 round, 2 square).
 */
package drawstyle;

public final class ListenerPair extends TitleClickAction {
    public final float width;
    public final float miter;
    public final int cap;
    public final int join;

    public ListenerPair(float width, float miter, int cap, int join) {
        this.width = width;
        this.miter = miter;
        this.cap = cap;
        this.join = join;
    }
}
