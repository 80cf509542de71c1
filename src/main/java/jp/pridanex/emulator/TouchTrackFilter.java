/*
 * Picks the held gesture tracks of the gamepad overlay that are stale at now: their pointer has
 * been lifted, so its id is not among the active pointer ids.
 */
package jp.pridanex.emulator;

import java.util.Map;
import java.util.Set;

public final class TouchTrackFilter implements V1.c_2 {
    public final Set activeIds;

    public TouchTrackFilter(Set activeIds, Map controlsById, Object builder, long now) {
        this.activeIds = activeIds;
    }

    @Override
    public final Object g(Object item) {
        Map.Entry entry = (Map.Entry) item;
        return !activeIds.contains(entry.getKey());
    }
}
