/*
 * Value holder for one on-screen button hint: an icon resource, a label, the controller button it
 * triggers and whether it is enabled. Equality and hashing use all four fields.
 */
package jp.pridanex.emulator;

import checks.ContextChecks;
import hashing.HashCombiner;

public final class ModernHint {
    public final int drawable;
    public final String label;
    public final ControllerButton action;
    public final boolean enabled;

    public ModernHint(int drawable, String label, ControllerButton action, boolean enabled) {
        this.drawable = drawable;
        this.label = label;
        this.action = action;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        boolean isHint = other instanceof ModernHint;
        if (isHint) {
            ModernHint hint = (ModernHint) other;
            // The label is compared with a null-tolerant check, while action is compared by
            // reference.
            if (this.drawable == hint.drawable && ContextChecks.areEqual(this.label, hint.label) && this.action == hint.action && this.enabled == hint.enabled) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Fields fold in the order drawable, label, action, enabled, with 31 as the multiplier.
        return Boolean.hashCode(this.enabled) + ((this.action.hashCode() + HashCombiner.combine(Integer.hashCode(this.drawable) * 31, 31, this.label)) * 31);
    }

    @Override
    public final String toString() {
        return "ModernHint(drawable=" + this.drawable + ", label=" + this.label + ", action=" + this.action + ", enabled=" + this.enabled + ")";
    }
}
