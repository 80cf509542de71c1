/*
 * Stands in for kotlin.collections.AbstractList (renamed): a read-only list defined by getSize
 * and get. The int is the kind of the merged library class; 0 is a plain list.
 */
package listbase;

public abstract class ResultPoster extends kotlin.collections.AbstractList<Object> {
    public final int kind;

    protected ResultPoster(int kind) {
        this.kind = kind;
    }
}
