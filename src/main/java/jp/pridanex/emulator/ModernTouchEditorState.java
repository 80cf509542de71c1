/*
 * Holds an immutable snapshot of a touch-control layout editor. It records the layout, which
 * control ids are selected and which one is primary, mode and scope, the undo, redo, unsaved and
 * snap flags, and four percentage values. equals and hashCode cover every field, so two snapshots
 * built from the same values compare and hash alike. The query methods read layout.controls
 * against the selection. findPrimaryControl resolves the primary id, and selectionCount depends on
 * isSelectionNonInteractive, which checks the selected controls against the face-button sets of
 * ControlLayoutHelper.
 */
package jp.pridanex.emulator;

import hashing.HashCombiner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;

public final class ModernTouchEditorState {
    public final TouchLayout layout;
    /**
     * A raw Set of ids, matched against TouchControl.id with contains. The constructor stores it
     * as passed, without a copy, so changes made to the set by its owner show through this
     * snapshot and its hashCode.
     */
    public final Set selectedControlIds;
    public final String primaryControlId;
    public final ViewProperty mode;
    public final SelectionMode scope;
    public final boolean multiSelectEnabled;
    public final boolean canUndo;
    public final boolean canRedo;
    public final boolean hasUnsavedChanges;
    public final boolean snapEnabled;
    public final int centerXPercent;
    public final int centerYPercent;
    public final int opacityPercent;
    public final int scalePercent;

    public ModernTouchEditorState(
            TouchLayout layout,
            Set selectedControlIds,
            String primaryControlId,
            ViewProperty mode,
            SelectionMode scope,
            boolean multiSelectEnabled,
            boolean canUndo,
            boolean canRedo,
            boolean hasUnsavedChanges,
            boolean snapEnabled,
            int centerXPercent,
            int centerYPercent,
            int opacityPercent,
            int scalePercent
    ) {
        this.layout = layout;
        this.selectedControlIds = selectedControlIds;
        this.primaryControlId = primaryControlId;
        this.mode = mode;
        this.scope = scope;
        this.multiSelectEnabled = multiSelectEnabled;
        this.canUndo = canUndo;
        this.canRedo = canRedo;
        this.hasUnsavedChanges = hasUnsavedChanges;
        this.snapEnabled = snapEnabled;
        this.centerXPercent = centerXPercent;
        this.centerYPercent = centerYPercent;
        this.opacityPercent = opacityPercent;
        this.scalePercent = scalePercent;
    }

    /**
     * A linear scan that returns the first control whose id equals primaryControlId, or null when
     * none matches. Objects.equals lets a null primary id match a control whose id is null.
     */
    public final TouchControl findPrimaryControl() {
        Object control = null;
        for (Object candidate : this.layout.controls) {
            if (java.util.Objects.equals(((TouchControl) candidate).id, this.primaryControlId)) {
                control = candidate;
                break;
            }
        }
        return (TouchControl) control;
    }

    public final int selectionCount() {
        // A selection made only of non-interactive controls counts as one, however many ids it
        // has: three such ids give 1, while three ordinary ids give 3. An empty selection falls
        // through to size() and gives 0.
        if (this.isSelectionNonInteractive()) {
            return 1;
        }
        return this.selectedControlIds.size();
    }

    public final boolean isSelectionNonInteractive() {
        Collection ids = (Collection) this.selectedControlIds;
        if (ids.isEmpty()) {
            return false;
        }
        // Walks layout.controls rather than the id set, so matches are gathered in layout order,
        // and a control id that appears twice in the layout is gathered twice.
        ArrayList<TouchControl> selected = new ArrayList<>();
        for (Object candidate : this.layout.controls) {
            if (ids.contains(((TouchControl) candidate).id)) {
                selected.add((TouchControl) candidate);
            }
        }
        // Every selected id must resolve to a control in the layout.
        if (selected.size() != ids.size()) {
            return false;
        }
        for (TouchControl control : selected) {
            // A control qualifies when its buttonMask is listed or its lowercased id is listed. A
            // single control failing both checks makes the whole selection interactive.
            if (!ControlLayoutHelper.buttonCodes.contains(control.buttonMask)) {
                // Locale.ROOT keeps the case mapping the same whatever the device locale, so an id
                // always lowercases the same way before the lookup.
                String id = control.id.toLowerCase(Locale.ROOT);
                if (!ControlLayoutHelper.buttonNames.contains(id)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ModernTouchEditorState)) {
            return false;
        }
        // Object fields go through W1.j_2.a, the enums mode and scope are compared by identity,
        // and primitives use !=. This is the same field set hashCode uses.
        ModernTouchEditorState that = (ModernTouchEditorState) other;
        if (!W1.j_2.a(this.layout, that.layout)) {
            return false;
        }
        if (!W1.j_2.a(this.selectedControlIds, that.selectedControlIds)) {
            return false;
        }
        if (!W1.j_2.a(this.primaryControlId, that.primaryControlId)) {
            return false;
        }
        if (this.mode != that.mode) {
            return false;
        }
        if (this.scope != that.scope) {
            return false;
        }
        if (this.multiSelectEnabled != that.multiSelectEnabled) {
            return false;
        }
        if (this.canUndo != that.canUndo) {
            return false;
        }
        if (this.canRedo != that.canRedo) {
            return false;
        }
        if (this.hasUnsavedChanges != that.hasUnsavedChanges) {
            return false;
        }
        if (this.snapEnabled != that.snapEnabled) {
            return false;
        }
        if (this.centerXPercent != that.centerXPercent) {
            return false;
        }
        if (this.centerYPercent != that.centerYPercent) {
            return false;
        }
        if (this.opacityPercent != that.opacityPercent) {
            return false;
        }
        if (this.scalePercent != that.scalePercent) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor order, multiplying by 31 at each step. layout,
        // selectedControlIds, mode and scope are dereferenced directly, so a null in any of them
        // throws NullPointerException; a null primaryControlId contributes 0.
        int n = this.layout.hashCode() * 31;
        int n2 = (this.selectedControlIds.hashCode() + n) * 31;
        int n3 = (n2 + (this.primaryControlId == null ? 0 : this.primaryControlId.hashCode())) * 31;
        int n4 = (this.mode.hashCode() + n3) * 31;
        int n5 = (this.scope.hashCode() + n4) * 31;
        n5 = StringUtils.mixBoolean(n5, 31, this.multiSelectEnabled);
        n5 = StringUtils.mixBoolean(n5, 31, this.canUndo);
        n5 = StringUtils.mixBoolean(n5, 31, this.canRedo);
        n5 = StringUtils.mixBoolean(n5, 31, this.hasUnsavedChanges);
        n5 = StringUtils.mixBoolean(n5, 31, this.snapEnabled);
        n5 = HashCombiner.combine(this.centerXPercent, n5, 31);
        n5 = HashCombiner.combine(this.centerYPercent, n5, 31);
        n5 = HashCombiner.combine(this.opacityPercent, n5, 31);
        return Integer.hashCode(this.scalePercent) + n5;
    }

    @Override
    public final String toString() {
        // Lists the fields in constructor order; StringUtils.appendAndClose receives the last
        // value and the closing parenthesis.
        return StringUtils.appendAndClose(new StringBuilder("ModernTouchEditorState(layout=").append(this.layout)
                .append(", selectedControlIds=").append(this.selectedControlIds)
                .append(", primaryControlId=").append(this.primaryControlId)
                .append(", mode=").append(this.mode)
                .append(", scope=").append(this.scope)
                .append(", multiSelectEnabled=").append(this.multiSelectEnabled)
                .append(", canUndo=").append(this.canUndo)
                .append(", canRedo=").append(this.canRedo)
                .append(", hasUnsavedChanges=").append(this.hasUnsavedChanges)
                .append(", snapEnabled=").append(this.snapEnabled)
                .append(", centerXPercent=").append(this.centerXPercent)
                .append(", centerYPercent=").append(this.centerYPercent)
                .append(", opacityPercent=").append(this.opacityPercent)
                .append(", scalePercent="), this.scalePercent, ')');
    }
}
