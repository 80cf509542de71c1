/*
 * Value holder that pairs a Marker key with a focus point and a button. It gives field-by-field
 * equality, a hash and a string form. Only key is null-checked at construction.
 */
package jp.pridanex.emulator;

import android.widget.Button;

import checks.ContextChecks;

public final class FocusTarget {
    public final Marker key;
    public final KeyboardFocusPoint point;
    public final Button button;

    public FocusTarget(Marker key, KeyboardFocusPoint point, Button button) {
        ContextChecks.requireNonNullParameter(key, "key");
        this.key = key;
        this.point = point;
        this.button = button;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FocusTarget)) {
            return false;
        }
        FocusTarget o = (FocusTarget)other;
        return ContextChecks.areEqual(this.key, o.key) && ContextChecks.areEqual(this.point, o.point) && ContextChecks.areEqual(this.button, o.button);
    }

    @Override
    public final int hashCode() {
        // Computes button + 31 × (point + 31 × key). For example, hashes of 1, 2 and 3 give (2 +
        // 31) × 31 + 3 = 1026. Point and button are dereferenced directly, so they must not be
        // null here.
        return this.button.hashCode() + ((this.point.hashCode() + this.key.hashCode() * 31) * 31);
    }

    @Override
    public final String toString() {
        return "FocusTarget(key=" + this.key + ", point=" + this.point + ", button=" + this.button + ")";
    }
}
