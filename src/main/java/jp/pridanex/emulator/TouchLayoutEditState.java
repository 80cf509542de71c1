/*
 * Holds one edit state of a touch layout: the layout, the set of selected control ids and a
 * preferred primary id. Instances never change; copy keeps the layout and swaps the selection.
 * resolvePrimaryControlId picks the primary control, and equals, hashCode and toString cover all
 * three fields.
 */
package jp.pridanex.emulator;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public final class TouchLayoutEditState {
    // Immutable edit state: the layout plus the selected control ids and the primary one.
    // Ids that are no longer selected are ignored when the primary control is resolved.
    public final TouchLayout layout;
    public final Set<String> selectedControlIds;
    public final String primaryControlId;

    public TouchLayoutEditState(
            final TouchLayout layout,
            final Set<String> selectedControlIds,
            final String primaryControlId) {
        this.layout = layout;
        this.selectedControlIds = selectedControlIds;
        this.primaryControlId = primaryControlId;
    }

    // Same layout as the given state, with a new selection.
    public static TouchLayoutEditState copy(
            final TouchLayoutEditState state,
            final Set<String> selectedControlIds,
            final String primaryControlId) {
        return new TouchLayoutEditState(state.layout, selectedControlIds, primaryControlId);
    }

    /**
     * If the primary is "b" but only {"a","c"} are selected, and the layout lists a, b, c, the
     * result is "a". With no selected id in the layout, the result is null.
     */
    public final String resolvePrimaryControlId() {
        final String candidate = primaryControlId;
        // Prefer the stored primary while it is still selected.
        if (candidate != null && selectedControlIds.contains(candidate)) return candidate;
        // Otherwise take the first selected control in layout order.
        Iterator iterator = layout.controls.iterator();
        while (iterator.hasNext()) {
            TouchControl control = (TouchControl) iterator.next();
            if (selectedControlIds.contains(control.id)) return control.id;
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TouchLayoutEditState)) return false;
        TouchLayoutEditState state = (TouchLayoutEditState) other;
        if (!Objects.equals(layout, state.layout)) return false;
        if (!Objects.equals(selectedControlIds, state.selectedControlIds)) return false;
        if (!Objects.equals(primaryControlId, state.primaryControlId)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A null layout or null selection throws here, even though equals accepts them through
        // Objects.equals.
        int result = layout.hashCode();
        result = 31 * result + selectedControlIds.hashCode();
        result = 31 * result + (primaryControlId == null ? 0 : primaryControlId.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "TouchLayoutEditState(layout=" + layout + ", selectedControlIds=" + selectedControlIds
                + ", primaryControlId=" + primaryControlId + ")";
    }
}
