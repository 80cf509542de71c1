/*
 * Drives a touch-control layout editor: the editing session lives in a MetadataController, is
 * mirrored into an optional ControlPadView, and is published as a ModernTouchEditorState snapshot
 * to stateFlow after each change. Edit methods act on the ids picked by the current SelectionMode,
 * hand new geometry to MetadataController, and call refreshView only when that reports a change.
 * refreshView pushes mode and layout into the view and then publishes, keeping view and observers
 * in step.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class ControlsLayoutController {
    public ControlPadView view;
    public boolean inverted;
    public final MetadataController state;
    /**
     * Maps each control id to the mean of its width and height as loaded; filled in the
     * constructor and written nowhere else here, so it stays the 100% reference for computeScale.
     */
    public final LinkedHashMap sizes;
    public boolean snapEnabled;
    public final int scale;
    public final int size;
    public ViewProperty placement;
    public SelectionMode selectionMode;
    public final h2.O_2 stateFlow;
    public final h2.z_2 undoManager;

    public ControlsLayoutController(TouchLayout layout, boolean enableSnap, int scaleArg, int sizeArg) {
        this.state = new MetadataController(layout);
        Iterable controls = layout.controls;
        int capacity = J1.C_2.H(J1.q_2.Q(controls));
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap destination = new LinkedHashMap<>(initialCapacity);
        for (TouchControl control : (Iterable<TouchControl>) controls) {
            // A control 0.2 wide and 0.1 high records 0.15.
            destination.put(control.id, (control.width + control.height) * 0.5F);
        }
        this.sizes = destination;
        this.snapEnabled = enableSnap;
        this.scale = v2.c_2.n(scaleArg, 10, 100);
        this.size = v2.c_2.n(sizeArg, 60, 150);
        this.placement = ViewProperty.Position;
        this.selectionMode = SelectionMode.Selection;
        // buildState reads state, sizes, placement and selectionMode, so all must be set before
        // this line; undoManager is then built over the same flow.
        this.stateFlow = h2.E_2.b(this.buildState());
        this.undoManager = new h2.z_2(this.stateFlow);
    }

    public static void moveSelectedTo(ControlsLayoutController controller, Integer x, Integer y, int flags) {
        Float targetY = null;
        // Bit 1 ignores x, bit 2 ignores y, and bit 4 is passed on as setValue.
        if ((flags & 1) != 0) {
            x = null;
        }
        if ((flags & 2) != 0) {
            y = null;
        }
        boolean changed = false;
        boolean setValue = (flags & 4) != 0;
        MetadataController state = controller.state;
        Set selectedIds = state.readEntry(controller.selectionMode);
        Float targetX;
        // Percent inputs become fractions, so 60 becomes 0.6, the unit centerX and centerY use.
        if (x != null) {
            targetX = v2.c_2.n(x, 0, 100) / 100.0F;
        } else {
            targetX = null;
        }
        if (y != null) {
            targetY = v2.c_2.n(y, 0, 100) / 100.0F;
        }
        Iterable controls = ((TouchLayoutEditState) state.current).layout.controls;
        ArrayList selected = new ArrayList<>();
        for (Object control : controls) {
            if (selectedIds.contains(((TouchControl) control).id)) {
                selected.add(control);
            }
        }
        if (!selected.isEmpty()) {
            ArrayList centersX = new ArrayList<>(J1.q_2.Q(selected));
            for (TouchControl control : (ArrayList<TouchControl>) selected) {
                centersX.add(Float.valueOf(control.centerX));
            }
            // The offset passed on is target minus the selection's average center, so target 0.6
            // with average 0.5 gives 0.1; an ignored axis passes 0.
            float averageX = (float) J1.o_2.W(centersX);
            ArrayList centersY = new ArrayList<>(J1.q_2.Q(selected));
            for (TouchControl control : (ArrayList<TouchControl>) selected) {
                centersY.add(Float.valueOf(control.centerY));
            }
            float averageY = (float) J1.o_2.W(centersY);
            changed = MetadataController.transformSelection(state, selectedIds,
                    targetX != null ? targetX.floatValue() - averageX : 0.0F,
                    targetY != null ? targetY.floatValue() - averageY : 0.0F, 0.0F, setValue, 8);
        }
        if (changed) {
            controller.refreshView();
        }
    }

    public final void attachView(ControlPadView target) {
        // Re-attaching the same view returns early, so its settings are not pushed again.
        if (this.view == target) {
            return;
        }
        this.view = target;
        target.setSnapEnabled(this.snapEnabled);
        // Both are stored as percents and become fractions here: 80 gives opacity 0.8 and 120
        // gives zoom 1.2.
        float alpha = (float) this.scale / 100.0F;
        float size = (float) this.size / 100.0F;
        target.opacity = v2.c_2.m(alpha, 0.1F, 1.0F);
        target.zoom = v2.c_2.m(size, 0.6F, 1.5F);
        target.invalidate();
        target.setMode(this.placement, this.selectionMode, this.inverted);
        TouchLayoutEditState editorState = (TouchLayoutEditState) this.state.current;
        target.setLayout(editorState.layout, editorState.selectedControlIds, editorState.resolvePrimaryControlId());
    }

    public final void applyChanges() {
        // When pushPending reports a change, refreshView updates the view and publishes; otherwise
        // only a fresh snapshot is published.
        if (this.state.updateEntry()) {
            this.refreshView();
            return;
        }
        this.publishState();
    }

    public final void publishState() {
        ModernTouchEditorState current = this.buildState();
        h2.O_2 flow = this.stateFlow;
        flow.j(null, current);
    }

    public final void moveSelection(int step) {
        List controls = ((TouchLayoutEditState) this.state.current).layout.controls;
        // With no controls there is nothing to step to, and the modulo below would divide by zero.
        if (controls.isEmpty()) {
            return;
        }
        Iterator iterator = controls.iterator();
        int fallback = 0;
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (W1.j_2.a(((TouchControl) iterator.next()).id, ((TouchLayoutEditState) this.state.current).resolvePrimaryControlId())) {
                break;
            }
            index++;
        }
        // If the primary control is not found, index is -1 and counting starts from 0, so step 1
        // picks the second control. With five controls and the primary first, step -1 gives target
        // -1, remainder -1, and the wrap lands on index 4.
        int target = (index >= 0 ? index : fallback) + step;
        int count = controls.size();
        int remainder = target % count;
        // Floor modulo, so stepping back from the first control wraps to the last one.
        String targetId = ((TouchControl) controls.get(remainder + (count & ((remainder ^ count) & (-remainder | remainder)) >> 31))).id;
        String primaryId = null;
        if (targetId != null) {
            List latest = ((TouchLayoutEditState) this.state.current).layout.controls;
            if (latest == null || !latest.isEmpty()) {
                Iterator it = latest.iterator();
                do {
                    if (!it.hasNext()) {
                        // A target missing from the latest layout clears the selection to J1.z_2.d
                        // with no primary.
                        this.state.current = TouchLayoutEditState.copy((TouchLayoutEditState) this.state.current, J1.z_2.d, null);
                        this.refreshView();
                        return;
                    }
                } while (!W1.j_2.a(((TouchControl) it.next()).id, targetId));
                Set linked = ControlGroups.letterButtonNames;
                // The target selects the whole set getRelatedControls returns for it; the target
                // becomes primary if in that set, otherwise the old primary stays when it is in
                // the set, and no primary is set when neither is.
                Set affected = ControlGroups.getRelatedControls(((TouchLayoutEditState) this.state.current).layout, targetId);
                TouchLayoutEditState current = (TouchLayoutEditState) this.state.current;
                if (!affected.contains(targetId)) {
                    targetId = null;
                }
                if (targetId == null) {
                    targetId = ((TouchLayoutEditState) this.state.current).primaryControlId;
                    if (targetId != null && affected.contains(targetId)) {
                        primaryId = targetId;
                    }
                } else {
                    primaryId = targetId;
                }
                this.state.current = TouchLayoutEditState.copy(current, affected, primaryId);
                this.refreshView();
                return;
            }
        }
        this.state.current = TouchLayoutEditState.copy((TouchLayoutEditState) this.state.current, J1.z_2.d, null);
        this.refreshView();
    }

    /**
     * Returns the selection's size as a percent of its starting size: each selected control's mean
     * of width and height is divided by its entry in sizes, and the ratios are averaged. A control
     * now 0.3 across whose baseline was 0.2 reads 150. Controls without a positive baseline are
     * left out, and 100 comes back when none remain, including an empty selection.
     */
    public final int computeScale(Set selectedIds) {
        Iterable controls = ((TouchLayoutEditState) this.state.current).layout.controls;
        ArrayList selected = new ArrayList<>();
        for (Object control : controls) {
            if (selectedIds.contains(((TouchControl) control).id)) {
                selected.add(control);
            }
        }
        ArrayList ratios = new ArrayList<>();
        for (TouchControl control : (ArrayList<TouchControl>) selected) {
            Float base = (Float) this.sizes.get(control.id);
            Double ratio = null;
            if (base != null) {
                if (!(base.floatValue() > 0.0F)) {
                    base = null;
                }
                if (base != null) {
                    float baseValue = base;
                    ratio = (double) ((control.width + control.height) * 0.5F / baseValue);
                }
            }
            if (ratio != null) {
                ratios.add(ratio);
            }
        }
        if (ratios.isEmpty()) {
            return 100;
        }
        double sum = 0.0;
        int count = 0;
        for (Number number : (ArrayList<Number>) ratios) {
            sum += number.doubleValue();
            if (++count < 0) {
                throw new ArithmeticException("Count overflow has happened.");
            }
        }
        return v2.c_2.n((int) ((count == 0 ? Double.NaN : sum / count) * 100.0), 25, 250);
    }

    public final void setPlacement(ViewProperty mode) {
        // The mode goes to the view, if any, and to observers in a fresh snapshot; the layout is
        // not re-sent.
        this.placement = mode;
        ControlPadView target = this.view;
        if (target != null) {
            target.setMode(mode, this.selectionMode, this.inverted);
        }
        this.publishState();
    }

    public final void scaleControls(int percent, boolean setValue) {
        Set store = this.state.readEntry(this.selectionMode);
        // The percent becomes a fraction, so 40 gives 0.4, and every control in scope gets that
        // same value, unlike resizeControls, which works relative to the current size.
        float floatScale = v2.c_2.n(percent, 5, 100) / 100.0F;
        boolean changed;
        if (store.isEmpty()) {
            changed = false;
        } else {
            float scale = v2.c_2.m(floatScale, 0.05F, 1.0F);
            TouchLayout layout = ((TouchLayoutEditState) this.state.current).layout;
            Iterable controls = layout.controls;
            ArrayList updated = new ArrayList<>(J1.q_2.Q(controls));
            for (TouchControl control : (Iterable<TouchControl>) controls) {
                if (store.contains(control.id)) {
                    control = TouchControl.copy(control, null, null, 0.0F, 0.0F, 0.0F, 0.0F, 0, false, null, false, null, null, null, null,
                            0.0F, 0.0F, scale, null, false, false, null, 0.0F, 0.0F, 0.0F, false, null, 0, 0, 0, -524289, 1);
                }
                updated.add(control);
            }
            // applyLayout decides whether anything changed, and only then is the view refreshed.
            changed = this.state.applyLayout(TouchLayout.copy(layout, null, null, updated, null, 59), setValue);
        }
        if (changed) {
            this.refreshView();
        }
    }

    public final void resizeControls(int percent, boolean setValue) {
        Set selectedIds = this.state.readEntry(this.selectionMode);
        // The factor is the requested percent over the current reading, so asking 200 when
        // computeScale gives 100 passes 2.0, and asking the current value passes 1.0; a reading
        // below 1 is raised to 1 before dividing.
        int currentScale = this.computeScale(selectedIds);
        int divisor = currentScale < 1 ? 1 : currentScale;
        float factor = (float) v2.c_2.n(percent, 25, 250) / divisor;
        if (MetadataController.transformSelection(this.state, selectedIds, 0.0F, 0.0F, factor, setValue, 6)) {
            this.refreshView();
        }
    }

    public final ModernTouchEditorState buildState() {
        // Scope controls feed the averages in the snapshot, while selectedIds and primaryId come
        // straight from TouchLayoutEditState.
        Set selected = this.state.readEntry(this.selectionMode);
        Iterable allControls = ((TouchLayoutEditState) this.state.current).layout.controls;
        ArrayList controls = new ArrayList<>();
        for (Object control : allControls) {
            if (selected.contains(((TouchControl) control).id)) {
                controls.add(control);
            }
        }
        TouchLayoutEditState editorState = (TouchLayoutEditState) this.state.current;
        TouchLayout layout = editorState.layout;
        Set selectedIds = editorState.selectedControlIds;
        String primaryId = editorState.resolvePrimaryControlId();
        ViewProperty placement = this.placement;
        SelectionMode mode = this.selectionMode;
        boolean inverted = this.inverted;
        boolean canUndo = true;
        // Undo needs no pending edit and more than one undo entry, so the bottom entry is never
        // undone; redo likewise needs no pending edit.
        if (this.state.pending != null || ((ArrayList) this.state.support).size() <= 1) {
            canUndo = false;
        }
        boolean canRedo = this.state.pending == null && !((ArrayList) this.state.peer).isEmpty();
        // Unsaved changes means the working layout differs from the one in cache, compared with
        // W1.j_2.a.
        boolean hasChanges = !W1.j_2.a(((TouchLayoutEditState) this.state.current).layout, ((TouchLayoutEditState) this.state.owner).layout);
        boolean snap = this.snapEnabled;
        Iterable forX = !controls.isEmpty() ? controls : null;
        int centerX;
        if (forX != null) {
            ArrayList values = new ArrayList<>(J1.q_2.Q(forX));
            for (TouchControl control : (Iterable<TouchControl>) forX) {
                values.add(Float.valueOf(control.centerX));
            }
            // Center fractions become whole percents, cut toward zero; an empty scope reports 50
            // on both axes and 100 for opacity.
            centerX = (int) (100 * J1.o_2.W(values));
        } else {
            centerX = 50;
        }
        Iterable forY = !controls.isEmpty() ? controls : null;
        int centerY;
        if (forY != null) {
            ArrayList values = new ArrayList<>(J1.q_2.Q(forY));
            for (TouchControl control : (Iterable<TouchControl>) forY) {
                values.add(Float.valueOf(control.centerY));
            }
            centerY = (int) (100 * J1.o_2.W(values));
        } else {
            centerY = 50;
        }
        List forOpacity = controls.isEmpty() ? null : controls;
        int opacity;
        if (forOpacity != null) {
            ArrayList values = new ArrayList<>(J1.q_2.Q(forOpacity));
            Iterator iterator = forOpacity.iterator();
            while (iterator.hasNext()) {
                values.add(Float.valueOf(((TouchControl) iterator.next()).visualOpacity));
            }
            opacity = (int) (J1.o_2.W(values) * 100);
        } else {
            opacity = 100;
        }
        int scale = this.computeScale(selected);
        return new ModernTouchEditorState(layout, selectedIds, primaryId, placement, mode, inverted, canUndo, canRedo, hasChanges, snap, centerX, centerY, opacity, scale);
    }

    /**
     * Steps back to the previous committed state of the undo list (MetadataController.support,
     * whose last entry is the current state); the undone state moves to the redo list (peer).
     * Does nothing while an edit is pending or at the bottom entry, as canUndo reports.
     */
    public final void undo() {
        ArrayList undoList = (ArrayList) this.state.support;
        if (this.state.pending != null || undoList.size() <= 1) {
            return;
        }
        ((ArrayList) this.state.peer).add(undoList.remove(undoList.size() - 1));
        this.state.current = undoList.get(undoList.size() - 1);
        this.refreshView();
    }

    /** Re-applies the newest undone state, moving it back onto the undo list. */
    public final void redo() {
        ArrayList redoList = (ArrayList) this.state.peer;
        if (this.state.pending != null || redoList.isEmpty()) {
            return;
        }
        Object next = redoList.remove(redoList.size() - 1);
        ((ArrayList) this.state.support).add(next);
        this.state.current = next;
        this.refreshView();
    }

    public final void refreshView() {
        // A null view is skipped, so edits made before attachView still publish snapshots.
        ControlPadView target = this.view;
        if (target != null) {
            target.setMode(this.placement, this.selectionMode, this.inverted);
        }
        ControlPadView current = this.view;
        if (current != null) {
            TouchLayoutEditState editorState = (TouchLayoutEditState) this.state.current;
            current.setLayout(editorState.layout, editorState.selectedControlIds, editorState.resolvePrimaryControlId());
        }
        this.publishState();
    }
}
