/*
 * Stands in for a renamed function of one argument (kotlin Function1 shape): apply gives the
 * result, extractKey is the same call where a comparator reads a sort key.
 */
package functions;

public interface MapEntryFunction {
    Object apply(Object value);

    default Object extractKey(Object value) {
        return apply(value);
    }
}
