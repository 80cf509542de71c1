/*
 * Adapts several comparison sources to java.util.Comparator, choosing by kind: a RemoteDispatcher
 * for kinds 0 and 1, an array of key selectors for kind 2, and an ActivityStep otherwise.
 */
package app.remote.tls;

import java.io.Serializable;
import java.util.Comparator;

import ui.ActivityStep;

import functions.MapEntryFunction;

import comparisons.ListUtil;

public final class SortKeyComparator implements Comparator<Object> {
    public final int kind;
    public final Serializable delegate;

    public SortKeyComparator(int kind, Serializable delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                // The dispatcher's result is unboxed as a Number, so it must return a numeric
                // value such as the Integer from its byte-array branches.
                return ((Number) ((RemoteDispatcher) delegate).invoke(a, b)).intValue();
            case 1:
                return ((Number) ((RemoteDispatcher) delegate).invoke(a, b)).intValue();
            case 2: {
                MapEntryFunction[] selectors = (MapEntryFunction[]) delegate;
                // The first selector whose keys differ decides the order.
                for (MapEntryFunction selector : selectors) {
                    // Each extracted key is cast to Comparable, so keys of other types throw
                    // ClassCastException.
                    int diff = ListUtil.compareValues(
                        (Comparable) selector.extractKey(a),
                        (Comparable) selector.extractKey(b)
                    );
                    if (diff != 0) return diff;
                }
                // Reached when every selector ties or the selector array is empty, so such
                // elements compare equal.
                return 0;
            }
            default:
                return ((Number) ((ActivityStep) delegate).invoke(a, b)).intValue();
        }
    }
}
