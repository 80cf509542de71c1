/*
 * Value holder for one sidebar entry: an id, a display label and the action run when the entry is
 * chosen. equals and hashCode both use all three fields, so two items match only if their actions
 * are also equal by the action's own equals.
 */
package app.animation;

import hashing.HashCombiner;
import jp.pridanex.emulator.ControlsActionTask;
import kotlin.jvm.internal.Intrinsics;

/** Navigation entry with an id, a label and a selection action. */
public final class BladeNavigationItem {
    public final String itemId;
    public final String label;
    public final ControlsActionTask onSelected;
    public BladeNavigationItem(String id, String label, ControlsActionTask onSelected) {
        this.itemId = id;
        this.label = label;
        this.onSelected = onSelected;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof BladeNavigationItem) {
                final var navigationItem = (BladeNavigationItem)obj;
                final var other = navigationItem.itemId;
                // Intrinsics.areEqual treats two nulls as equal, so id and label compare
                // null-safely. The action is compared through its own equals.
                if (Intrinsics.areEqual(this.itemId, other) &&
                        Intrinsics.areEqual(this.label, navigationItem.label) &&
                        this.onSelected.equals(navigationItem.onSelected)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal items hash alike. itemId and
        // onSelected must be non-null here.
        return onSelected.hashCode() + HashCombiner.combine(itemId.hashCode() * 31, 31, label);
    }


    @Override
    public String toString() {
        return "BladeNavigationItem(id=" + itemId + ", label=" + label + ", onSelected=" + onSelected + ")";
    }
}
