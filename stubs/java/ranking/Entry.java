/* Stands in for a renamed library ranked entry: a value and its rank (lower ranks sort first). */
package ranking;

public final class Entry {
    public final Object value;
    public final Object rank;

    public Entry(Object value, Object rank) {
        this.value = value;
        this.rank = rank;
    }
}
