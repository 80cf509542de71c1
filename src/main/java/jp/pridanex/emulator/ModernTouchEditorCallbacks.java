/*
 * Bundles the editor's five callbacks into one value object whose equals, hashCode and toString
 * work field by field. Equality depends on each callback's own equals. For callbacks that do not
 * override it, that means identity, so two bundles built from separately created lambdas are
 * unequal.
 */
package jp.pridanex.emulator;

import androidx.annotation.NonNull;

/**
 * Immutable set of cancel, save, properties, snap-change, and reset callbacks supplied to the modern editor.
 */
public final class ModernTouchEditorCallbacks {
    @NonNull
    public final V1.a_2 onCancel;
    @NonNull
    public final V1.c_2 onSave;
    @NonNull
    public final V1.c_2 onProperties;
    @NonNull
    public final V1.c_2 onSnapChanged;
    @NonNull
    public final V1.a_2 onReset;

    /**
     * Creates the modern editor callback bundle.
     *
     * @param onCancel Called to cancel editing.
     * @param onSave Called to save.
     * @param onProperties Called to open the properties.
     * @param onSnapChanged Called when the snap setting changes.
     * @param onReset Called to reset the editor.
     */
    public ModernTouchEditorCallbacks(@NonNull final V1.a_2 onCancel, @NonNull final V1.c_2 onSave, @NonNull final V1.c_2 onProperties, @NonNull final V1.c_2 onSnapChanged, @NonNull final V1.a_2 onReset) {
        // Nothing is null-checked here, and @NonNull is not enforced at runtime. A null callback
        // would throw later, in equals or hashCode.
        this.onCancel = onCancel;
        this.onSave = onSave;
        this.onProperties = onProperties;
        this.onSnapChanged = onSnapChanged;
        this.onReset = onReset;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ModernTouchEditorCallbacks)) return false;
        ModernTouchEditorCallbacks that = (ModernTouchEditorCallbacks) o;
        // The callbacks are compared in declaration order, and the first unequal one ends the
        // check.
        return onCancel.equals(that.onCancel)
                && onSave.equals(that.onSave)
                && onProperties.equals(that.onProperties)
                && onSnapChanged.equals(that.onSnapChanged)
                && onReset.equals(that.onReset);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the 31 multiplier, so equal bundles always hash
        // equally.
        int result = onCancel.hashCode();
        result = 31 * result + onSave.hashCode();
        result = 31 * result + onProperties.hashCode();
        result = 31 * result + onSnapChanged.hashCode();
        result = 31 * result + onReset.hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // The text depends entirely on each callback's own toString.
        return "ModernTouchEditorCallbacks(onCancel=" + onCancel + ", onSave=" + onSave
                + ", onProperties=" + onProperties + ", onSnapChanged=" + onSnapChanged
                + ", onReset=" + onReset + ")";
    }
}
