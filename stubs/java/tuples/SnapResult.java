/* Stands in for kotlin.Triple (renamed) with its parts named key, source and value. */
package tuples;

public final class SnapResult {
    public final Object key;
    public final Object source;
    public final Object value;

    public SnapResult(Object key, Object source, Object value) {
        this.key = key;
        this.source = source;
        this.value = value;
    }

    @Override
    public String toString() {
        return "(" + key + ", " + source + ", " + value + ")";
    }
}
