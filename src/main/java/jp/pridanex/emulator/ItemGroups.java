/*
 * Holds a touch-control layout as TouchState objects, both as a flat array and grouped by control
 * id. setItems rebuilds the array and the map in one call, so the map's arrays share the same
 * TouchState instances as states. It also records the grouped flag and clears hasState, so the
 * overlay's next state pass (alpha, focusedId, dpadMask) counts as a change.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

public final class ItemGroups {
    public TouchState[] states;
    public Object statesById;
    public boolean grouped;
    public int dpadMask;
    public String focusedId;
    public float alpha;
    public boolean hasState;

    /**
     * Every element of items must be a TouchControl. A fresh TouchState is built for each one, so
     * no state carries over from an earlier call. An empty list gives an empty array and an empty
     * map.
     */
    public final void setItems(final List items, final boolean ordered) {
        final int size = items.size();
        final TouchState[] states = new TouchState[size];
        for (int i = 0; i < size; ++i) {
            states[i] = new TouchState((TouchControl) items.get(i));
        }
        this.states = states;
        // Group the states by their control id, keeping insertion order.
        final LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (int j = 0; j < size; ++j) {
            final TouchState touchState = states[j];
            final String id = touchState.control.id;
            Object value = linkedHashMap.get(id);
            if (value == null) {
                value = new ArrayList();
                linkedHashMap.put(id, value);
            }
            ((List) value).add(touchState);
        }
        // Each list becomes an array, and the LinkedHashMap keeps the order in which ids are first
        // seen. For example, controls with ids [a, b, a] give {a: [s0, s2], b: [s1]}.
        final Map grouped = new LinkedHashMap(MapsKt.mapCapacity(linkedHashMap.size()));
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            grouped.put(entry.getKey(), (TouchState[]) ((Collection) entry.getValue()).toArray(new TouchState[0]));
        }
        statesById = grouped;
        this.grouped = ordered;
        hasState = false;
    }
}
