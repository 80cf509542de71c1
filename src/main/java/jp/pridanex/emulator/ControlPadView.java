/*
 * Shows an editable touch-control layout inside a centered 16:9 content area and lets the user
 * select controls and then move, resize or fade them by dragging. Drawing and hit testing both go
 * through getControlRect, which turns each control's normalized center and size into view pixels
 * from the current contentRect and zoom. For that reason updateContentRect runs in onDraw and
 * onSizeChanged before any rect is used. A touch down picks a target and selects its group through
 * select, which pushes the selection to the controller's editor. Each move rebuilds layout from
 * dragStartLayout, a lift commits the result through the editor, and a cancel restores the start
 * layout and the pending snapshot.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;

/**
 * Layouts are never changed in place: every edit builds new TouchControl and TouchLayout copies
 * and replaces the layout field, so dragStartLayout stays an unchanged reference to the state at
 * touch down.
 */
public final class ControlPadView extends View {
    /**
     * Receives selection and layout notifications. Its editor holds the selection, the current
     * snapshot and the pending snapshot that lifting and cancelling work with.
     */
    public final ControlsLayoutController controller;
    public final Paint fillPaint;
    public final Paint borderPaint;
    public final Paint gridPaint;
    public final Paint guidePaint;
    public final Paint controlFillPaint;
    public final Paint controlStrokePaint;
    public final Paint selectionPaint;
    public final Paint labelPaint;
    public final ControllerPainter renderer;
    /**
     * Recomputed on every draw and size change, and empty when the view has no room. Every
     * normalized coordinate in this class is a fraction of this rect's width or height.
     */
    public final RectF contentRect = new RectF();
    /**
     * Besides enabling snapping during moves, this flag also decides whether onDraw paints the
     * background grid.
     */
    public boolean snapEnabled;
    /**
     * Global drawing multiplier. It is combined with each control's own visualOpacity and never
     * stored in the layout.
     */
    public float opacity;
    /**
     * Scales drawn control sizes in getControlRect. The resize code clamps it to 0.6..1.5 before
     * using it.
     */
    public float zoom;

    /**
     * The layout currently drawn. During a drag it is replaced on every move event and only handed
     * to the editor when the finger lifts.
     */
    public TouchLayout layout;
    /**
     * Non-null exactly while a drag is in progress. Each move is computed from this state rather
     * than from the last frame, so deltas never accumulate rounding from earlier moves.
     */
    public TouchLayout dragStartLayout;
    /**
     * Ids of the explicitly selected controls. Every path that sets it expands ids to their whole
     * groups through ControlGroups.
     */
    public Set selectedIds;
    /**
     * Chooses whether edits target the stored selection or every control in the layout; see
     * getSelectedIds.
     */
    public SelectionMode selectionScope;
    public ViewProperty mode;
    /**
     * select and setLayout keep this either null or a member of selectedIds.
     */
    public String focusedId;
    /**
     * When true, touching a control toggles its group in or out of the selection instead of
     * replacing the selection.
     */
    public boolean toggleMode;
    /**
     * Normalized positions of the snap guide lines drawn in onDraw; null hides a line. They are
     * cleared by mode changes, snap toggling, setLayout and the end of a drag.
     */
    public Float guideX;
    public Float guideY;
    /**
     * Pointer that owns the current drag, or -1 when no drag is active. No real pointer id equals
     * -1, so up events compare cleanly against it.
     */
    public int activePointerId = -1;
    /**
     * Raw view coordinates of the touch down. All move, resize and opacity deltas are measured
     * from these.
     */
    public float dragStartX;
    public float dragStartY;

    /**
     * Builds the paints and default modes. It then selects the group of the first control in the
     * layout and focuses that control; an empty layout gives an empty selection and a null focus.
     */
    public ControlPadView(Context context, TouchLayout initialLayout, ControlsLayoutController controller) {
        super(context);
        this.controller = controller;
        this.mode = ViewProperty.Position;
        this.selectionScope = SelectionMode.Selection;
        this.snapEnabled = true;
        this.opacity = 0.65f;
        this.zoom = 1.0f;
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(-15920624);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so every paint here draws smoothed edges.
        Paint p = new Paint(1);
        p.setColor(-15723246);
        p.setStyle(Paint.Style.FILL);
        this.fillPaint = p;
        Paint p2 = new Paint(1);
        p2.setColor(-10194069);
        p2.setStyle(Paint.Style.STROKE);
        // Stroke widths go through dp, which already works here because the resources come from
        // the context passed to super.
        p2.setStrokeWidth(dp(1.5f));
        this.borderPaint = p2;
        Paint p3 = new Paint(1);
        p3.setColor(1429752382);
        p3.setStyle(Paint.Style.STROKE);
        p3.setStrokeWidth(dp(1.0f));
        this.gridPaint = p3;
        Paint p4 = new Paint(1);
        p4.setColor(-10040269);
        p4.setStyle(Paint.Style.STROKE);
        p4.setStrokeWidth(dp(1.5f));
        this.guidePaint = p4;
        Paint p5 = new Paint(1);
        p5.setStyle(Paint.Style.FILL);
        // No color is set here; onDraw sets it for each control depending on whether that control
        // is selected.
        this.controlFillPaint = p5;
        Paint p6 = new Paint(1);
        p6.setStyle(Paint.Style.STROKE);
        p6.setStrokeWidth(dp(1.5f));
        this.controlStrokePaint = p6;
        Paint p7 = new Paint(1);
        p7.setColor(-1051400);
        p7.setStyle(Paint.Style.STROKE);
        p7.setStrokeWidth(dp(2.0f));
        this.selectionPaint = p7;
        Paint p8 = new Paint(1);
        p8.setColor(-1);
        p8.setTextAlign(Paint.Align.CENTER);
        this.labelPaint = p8;
        this.renderer = new ControllerPainter(context);
        this.layout = initialLayout;
        // firstOrNull gives null for an empty control list, which leaves both the selection and
        // the focus empty.
        TouchControl it = (TouchControl) CollectionsKt.firstOrNull(initialLayout.controls);
        String firstId = it != null ? it.id : null;
        Set relatedControls = firstId != null ? ControlGroups.getRelatedControls(initialLayout, firstId) : null;
        this.selectedIds = relatedControls == null ? Collections.emptySet() : relatedControls;
        TouchControl it2 = (TouchControl) CollectionsKt.firstOrNull(initialLayout.controls);
        this.focusedId = it2 != null ? it2.id : null;
    }

    // Snap targets as fractions of the content area: grid lines, the center and the centers of the other controls.
    public final ArrayList getSnapTargets(String excludedId, boolean horizontal) {
        // The list may hold duplicates, such as 0.5 from the grid and from the center. Every
        // candidate is handed to ClampBounds.resolveSnap unchanged.
        ArrayList targets = new ArrayList();
        ArrayList gridLines = new ArrayList();
        // Grid values come from repeated float addition, so each one is close to, not exactly, a
        // multiple of 0.05. 1.0 is appended separately so the far edge is always a target.
        for (float step = 0.0f; step < 1.0f; step += 0.05f) {
            gridLines.add(Float.valueOf(step));
        }
        gridLines.add(Float.valueOf(1.0f));
        targets.addAll(gridLines);
        targets.add(Float.valueOf(0.5f));
        for (Object element : this.layout.controls) {
            TouchControl control = (TouchControl) element;
            // Skipping the control being moved stops it from snapping to its own current center.
            // Objects.equals also accepts a null excludedId.
            if (Objects.equals(control.id, excludedId)) {
                continue;
            }
            // Other controls are measured in pixels from the current layout and converted back to
            // fractions. For example, a center at x=500 in content starting at 100 with width 800
            // gives 0.5.
            RectF rect = getControlRect(this.layout, control);
            RectF content = this.contentRect;
            float offset;
            float extent;
            if (horizontal) {
                offset = rect.centerX() - content.left;
                extent = content.width();
            } else {
                offset = rect.centerY() - content.top;
                extent = content.height();
            }
            targets.add(Float.valueOf(offset / extent));
        }
        return targets;
    }

    public final RectF getControlRect(TouchLayout layout, TouchControl control) {
        RectF content = this.contentRect;
        // ControlLayoutHelper.fitSize gives the control's center as a pixel offset from the content's top-left
        // corner, so adding content.left and content.top moves it into view coordinates.
        I1.h_2 offset = ControlLayoutHelper.fitSize(layout, control, content.width(), content.height());
        float offsetX = ((Number) offset.d).floatValue();
        float offsetY = ((Number) offset.e).floatValue();
        float centerX = content.left + offsetX;
        float centerY = content.top + offsetY;
        // The pixel size is the normalized size times the layout scale times zoom. For example,
        // width 0.1 with scale 400 and zoom 1 gives 40 px.
        float scale = ControlLayoutHelper.fitScale(layout, control, content.width(), content.height());
        float zoom = this.zoom;
        float width = control.width * scale * zoom;
        float height = control.height * scale * zoom;
        // Round controls use a square whose side is the smaller dimension, so the circle always
        // fits. A 40x30 rect becomes a 30x30 square with radius 15 around the same center.
        if (control.round) {
            float radius = Math.min(width, height) * 0.5f;
            return new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }
        float halfWidth = width * 0.5f;
        float halfHeight = height * 0.5f;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    public final float dp(float value) {
        // Converts density-independent units to pixels. With density 2.0, 8 dp becomes 16 px.
        return value * getResources().getDisplayMetrics().density;
    }

    // Square around the union of the controls' rects, sharing its center.
    public final RectF getBoundingRect(ArrayList controls) {
        // first throws on an empty list. Both callers pass only lists with at least two entries,
        // which the size checks before each call guarantee.
        TouchControl first = (TouchControl) CollectionsKt.first(controls);
        RectF union = new RectF(getControlRect(this.layout, first));
        for (Object element : controls.subList(1, controls.size())) {
            union.union(getControlRect(this.layout, (TouchControl) element));
        }
        // The union is widened to a square along its shorter side. A 100x60 union centered at
        // (200,150) becomes the square from (150,100) to (250,200).
        float half = Math.max(union.width(), union.height()) * 0.5f;
        return new RectF(union.centerX() - half, union.centerY() - half, union.centerX() + half, union.centerY() + half);
    }

    public final void drawSelectionFrame(Canvas canvas, RectF rect) {
        // Drawn after the control itself, with 5 dp corners, so the frame sits on top of the
        // control's artwork.
        canvas.drawRoundRect(rect, dp(5.0f), dp(5.0f), this.selectionPaint);
    }

    public final Set getSelectedIds() {
        // Ordinal 0 returns the stored selection. Ordinal 1 returns every id in layout order as a
        // new set on each call, so in that scope all controls are drawn as selected and edited
        // together.
        switch (this.selectionScope.ordinal()) {
            case 0:
                return this.selectedIds;
            case 1:
                LinkedHashSet allIds = new LinkedHashSet();
                for (Object element : this.layout.controls) {
                    allIds.add(((TouchControl) element).id);
                }
                return allIds;
            default:
                // Reached only if the enum gains a constant that has no branch here.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * A null id clears both the selection and the focus. Otherwise the touched id's whole group
     * replaces the selection, or toggles it when toggle is true. Focus goes to the touched id if
     * it is still selected, else stays on the previous focus if that is still selected, else
     * becomes null.
     */
    public final void select(String id, boolean toggle) {
        String newFocusedId = null;
        if (id == null) {
            this.selectedIds = Collections.emptySet();
            this.focusedId = null;
        } else {
            Set related = ControlGroups.getRelatedControls(this.layout, id);
            Set newSelection = related;
            if (toggle) {
                // Toggling a fully selected group removes it, otherwise the group is added.
                boolean allSelected = true;
                for (Object relatedId : related) {
                    if (!this.selectedIds.contains(relatedId)) {
                        allSelected = false;
                        break;
                    }
                }
                // Example: selection {A,B}, and A's group is {A,B}. A toggle on A finds the group
                // fully selected and empties the selection. If only A had been selected, B would
                // be added.
                newSelection = allSelected ? SetsKt.minus(this.selectedIds, (Iterable) related) : SetsKt.plus(this.selectedIds, (Iterable) related);
            }
            this.selectedIds = newSelection;
            // After a toggle removes the group, the touched id is no longer selected, so it must
            // not become the focus.
            if (!newSelection.contains(id)) {
                id = null;
            }
            if (id == null) {
                String previous = this.focusedId;
                if (previous != null && this.selectedIds.contains(previous)) {
                    newFocusedId = previous;
                }
            } else {
                newFocusedId = id;
            }
            this.focusedId = newFocusedId;
        }
        Set ids = this.selectedIds;
        String focused = this.focusedId;
        ControlsLayoutController controller = this.controller;
        // The editor and the controller are told on every call, including clears, so panels
        // outside this view always show the same selection.
        controller.state.updateSelection(focused, ids);
        controller.publishState();
        invalidate();
    }

    public final void setMode(ViewProperty mode, SelectionMode selectionMode, boolean toggleMode) {
        // Switching mode or scope hides any guide lines left over from an earlier drag. The
        // selection itself is kept.
        this.mode = mode;
        this.selectionScope = selectionMode;
        this.toggleMode = toggleMode;
        this.guideX = null;
        this.guideY = null;
        invalidate();
    }

    public final void setSnapEnabled(boolean enabled) {
        this.snapEnabled = enabled;
        // Guides are only meaningful for snapping, so they are hidden whenever snapping changes.
        this.guideX = null;
        this.guideY = null;
        invalidate();
    }

    /**
     * Adopts a layout from outside, for example after undo. Ids that no longer exist are dropped
     * and the rest are expanded to whole groups. Unlike select, this does not notify the
     * controller.
     */
    public final void setLayout(TouchLayout newLayout, Set set, String focusedId) {
        this.layout = newLayout;
        List controls = newLayout.controls;
        LinkedHashSet existingIds = new LinkedHashSet();
        for (Object element : set) {
            String it = (String) element;
            // When the new layout has no controls, no id can match, so the selection ends up
            // empty.
            if (controls.isEmpty()) {
                continue;
            }
            for (Object control : controls) {
                if (Objects.equals(((TouchControl) control).id, it)) {
                    existingIds.add(element);
                    break;
                }
            }
        }
        // Group expansion runs after filtering, so a group whose members survive is still selected
        // whole.
        this.selectedIds = ControlGroups.getRelatedControlsForAll(newLayout, existingIds);
        // A focus outside the new selection is discarded. Focus then moves to the first selected
        // control in layout order, or stays null if nothing is selected.
        if (focusedId != null && !this.selectedIds.contains(focusedId)) {
            focusedId = null;
        }
        if (focusedId == null) {
            TouchControl front = null;
            for (Object element : controls) {
                TouchControl control = (TouchControl) element;
                if (this.selectedIds.contains(control.id)) {
                    front = control;
                    break;
                }
            }
            focusedId = front != null ? front.id : null;
        }
        this.focusedId = focusedId;
        this.guideX = null;
        this.guideY = null;
        invalidate();
    }

    // Fits a 16:9 area centered inside the padding.
    public final void updateContentRect() {
        // Padding is subtracted and the result clamped at zero, so a view smaller than its padding
        // yields an empty rect instead of a negative one.
        float availableWidth = RangesKt.coerceAtLeast((float) (getWidth() - getPaddingLeft() - getPaddingRight()), 0.0f);
        float availableHeight = RangesKt.coerceAtLeast((float) (getHeight() - getPaddingTop() - getPaddingBottom()), 0.0f);
        if (availableWidth <= 0.0f || availableHeight <= 0.0f) {
            this.contentRect.setEmpty();
            return;
        }
        // The area first tries the full width. Example: 1000x400 available gives a height of
        // 562.5, which is too tall, so it uses height 400 and width 711.1 and centers it with
        // (1000-711.1)/2 = 144.4 px on each side plus the left padding.
        float contentHeight = availableWidth / 1.7777778f;
        float contentWidth;
        if (contentHeight > availableHeight) {
            contentWidth = 1.7777778f * availableHeight;
            contentHeight = availableHeight;
        } else {
            contentWidth = availableWidth;
        }
        float left = (availableWidth - contentWidth) * 0.5f + getPaddingLeft();
        float top = (availableHeight - contentHeight) * 0.5f + getPaddingTop();
        this.contentRect.set(left, top, contentWidth + left, contentHeight + top);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The content rect is refreshed before drawing so that rects, the grid and guides all use
        // the current size.
        updateContentRect();
        // With no room to draw, only the view's own background is shown.
        if (this.contentRect.isEmpty()) {
            return;
        }
        RectF rect = this.contentRect;
        float dp = dp(8.0f);
        float dp2 = dp(8.0f);
        canvas.drawRoundRect(rect, dp, dp2, this.fillPaint);
        canvas.save();
        // Clipping to the content keeps controls that stick out of the area from painting past it.
        // The border is drawn after restore so the clip does not cut it.
        canvas.clipRect(rect);
        if (this.snapEnabled) {
            for (int i = 1; i < 20; i++) {
                float ratio = i / 20.0f;
                float x = rect.left + (rect.width() * ratio);
                float y = rect.top + (rect.height() * ratio);
                this.gridPaint.setAlpha(i % 5 == 0 ? 120 : 55);
                canvas.drawLine(x, rect.top, x, rect.bottom, this.gridPaint);
                canvas.drawLine(rect.left, y, rect.right, y, this.gridPaint);
            }
        }
        // Guides are stored as fractions and converted to pixels here, so they stay correct after
        // a resize.
        Float f = this.guideX;
        if (f != null) {
            float it = f.floatValue();
            float x2 = rect.left + (rect.width() * it);
            canvas.drawLine(x2, rect.top, x2, rect.bottom, this.guidePaint);
        }
        Float f2 = this.guideY;
        if (f2 != null) {
            float it2 = f2.floatValue();
            float y2 = rect.top + (rect.height() * it2);
            canvas.drawLine(rect.left, y2, rect.right, y2, this.guidePaint);
        }
        ArrayList dpadControls = new ArrayList();
        for (Object element : this.layout.controls) {
            TouchControl it3 = (TouchControl) element;
            if (ControllerPainter.isDpadControl(it3)) {
                dpadControls.add(element);
            }
        }
        // Two or more dpad controls are drawn as one pad in their shared bounding square, with
        // mask 0 so no direction is lit. Opacity is the global value times the smallest member
        // opacity: 0.65 with members at 0.8 and 0.5 gives 0.325.
        if (dpadControls.size() >= 2) {
            RectF dpadRect = getBoundingRect(dpadControls);
            boolean selected = false;
            for (Object element : dpadControls) {
                TouchControl it5 = (TouchControl) element;
                // The shared pad counts as selected when any one of its members is in the active
                // set.
                if (getSelectedIds().contains(it5.id)) {
                    selected = true;
                    break;
                }
            }
            Float minOpacity = null;
            for (Object element : dpadControls) {
                float visualOpacity = ((TouchControl) element).visualOpacity;
                minOpacity = minOpacity == null ? visualOpacity : Math.min(minOpacity, visualOpacity);
            }
            this.renderer.drawDpad(canvas, dpadRect, 0, this.opacity * (minOpacity != null ? minOpacity.floatValue() : 1.0f));
            if (selected) {
                drawSelectionFrame(canvas, dpadRect);
            }
        }
        // Controls are drawn in layout order, so later ones cover earlier ones. Touch hit testing
        // scans in reverse to match this.
        Iterator it6 = this.layout.controls.iterator();
        while (it6.hasNext()) {
            TouchControl control = (TouchControl) it6.next();
            boolean selected2 = getSelectedIds().contains(control.id);
            // Individual dpad pieces are skipped when the shared pad has already been drawn for
            // them.
            if (dpadControls.size() >= 2 && ControllerPainter.isDpadControl(control)) {
                continue;
            }
            RectF rect2 = getControlRect(this.layout, control);
            if (ControllerPainter.isDpadControl(control)) {
                // A lone dpad lights its own buttonMask directions only while it is selected.
                this.renderer.drawDpad(canvas, rect2, selected2 ? control.buttonMask : 0, this.opacity * control.visualOpacity);
                if (selected2) {
                    drawSelectionFrame(canvas, rect2);
                }
                continue;
            }
            // drawStick and drawControl return true when they drew the control themselves. Only
            // controls that neither one handles fall through to the plain shapes below.
            if (this.renderer.drawStick(canvas, control, rect2, 0.0f, 0.0f, selected2, this.opacity)) {
                if (selected2) {
                    drawSelectionFrame(canvas, rect2);
                }
                continue;
            }
            if (this.renderer.drawButton(canvas, control, rect2, selected2, this.opacity)) {
                if (selected2) {
                    drawSelectionFrame(canvas, rect2);
                }
                continue;
            }
            // Fill alpha is opacity times 255, clamped to 30..255, and unselected controls use 42%
            // of it. Opacity 0.65 gives 165 when selected and 69 when not.
            int fillAlpha = RangesKt.coerceIn((int) (this.opacity * 255.0f), 30, 255);
            this.controlFillPaint.setColor(selected2 ? Color.argb(fillAlpha, 255, 255, 255) : Color.argb((int) (fillAlpha * 0.42f), 255, 255, 255));
            this.controlStrokePaint.setColor(selected2 ? -1051400 : -4600873);
            if (control.round) {
                // Round controls have square rects, so half the width is the radius.
                float radius = rect2.width() * 0.5f;
                canvas.drawCircle(rect2.centerX(), rect2.centerY(), radius, this.controlFillPaint);
                canvas.drawCircle(rect2.centerX(), rect2.centerY(), radius, this.controlStrokePaint);
                // Stick kinds get an inner ring at 42% of the radius.
                if (control.kind == ButtonKind.LeftStick || control.kind == ButtonKind.RightStick) {
                    canvas.drawCircle(rect2.centerX(), rect2.centerY(), radius * 0.42f, this.controlStrokePaint);
                }
            } else {
                float dp3 = dp(8.0f);
                float dp4 = dp(8.0f);
                canvas.drawRoundRect(rect2, dp3, dp4, this.controlFillPaint);
                float dp5 = dp(8.0f);
                float dp6 = dp(8.0f);
                canvas.drawRoundRect(rect2, dp5, dp6, this.controlStrokePaint);
            }
            if (!control.labelHidden) {
                // The text box is the control minus 8 dp of width and 55% of its height, with each
                // side at least 8 dp, so tiny controls still get a usable box.
                float maxTextWidth = rect2.width() - dp(8.0f);
                if (maxTextWidth < dp(8.0f)) {
                    maxTextWidth = dp(8.0f);
                }
                float maxTextHeight = rect2.height() * 0.55f;
                if (maxTextHeight < dp(8.0f)) {
                    maxTextHeight = dp(8.0f);
                }
                // The floor is 9 dp, or the box height if that is smaller. Text starts at up to 22
                // dp and shrinks 1 dp at a time until it fits or reaches the floor.
                float minimumTextSize = Math.min(dp(9.0f), maxTextHeight);
                this.labelPaint.setTextSize(Math.min(dp(22.0f), maxTextHeight));
                while (this.labelPaint.getTextSize() > minimumTextSize && this.labelPaint.measureText(control.label) > maxTextWidth) {
                    this.labelPaint.setTextSize(RangesKt.coerceAtLeast(this.labelPaint.getTextSize() - dp(1.0f), minimumTextSize));
                }
                // Cut the label until it fits; a cut label ends with an ellipsis.
                String displayLabel = control.label;
                // Characters are dropped from the end while the text is too wide, always keeping
                // at least one.
                while (this.labelPaint.measureText(displayLabel) > maxTextWidth && displayLabel.length() > 1) {
                    displayLabel = displayLabel.substring(0, displayLabel.length() - 1);
                }
                // Example: if "Start" is cut to "Star", the last three characters are replaced to
                // give "S...". Cuts of three characters or fewer are kept as they are.
                String displayLabel2 = Objects.equals(displayLabel, control.label) || displayLabel.length() <= 3 ? displayLabel : displayLabel.substring(0, displayLabel.length() - 3) + "...";
                // "..." can be wider than the characters it replaced, so the result is measured
                // again, and the label is skipped rather than allowed to overflow.
                if (!(this.labelPaint.measureText(displayLabel2) > maxTextWidth)) {
                    Paint.FontMetrics metrics = this.labelPaint.getFontMetrics();
                    // Ascent is negative, so subtracting half of ascent+descent from the center
                    // moves the baseline down until the glyphs sit vertically centered.
                    float baseline = rect2.centerY() - ((metrics.ascent + metrics.descent) * 0.5f);
                    canvas.drawText(displayLabel2, rect2.centerX(), baseline, this.labelPaint);
                }
            }
            if (selected2) {
                drawSelectionFrame(canvas, rect2);
            }
        }
        canvas.restore();
        RectF rect3 = this.contentRect;
        float dp7 = dp(8.0f);
        float dp8 = dp(8.0f);
        // Drawn after restore, unclipped and over everything, so the frame is never covered by
        // controls.
        canvas.drawRoundRect(rect3, dp7, dp8, this.borderPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refreshing here lets touches that arrive before the next draw hit-test against the new
        // size.
        updateContentRect();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        TouchControl touchControl;
        RectF contentRect = this.contentRect;
        ControlsLayoutController controller = this.controller;
        // The cases are the MotionEvent action codes: 0 down, 1 up, 2 move, 3 cancel and 6 pointer
        // up.
        switch (event.getActionMasked()) {
            case 0: {
                // Touches that start outside the content area are not consumed, so no drag begins
                // and other views may take them.
                if (!contentRect.contains(event.getX(), event.getY())) {
                    return false;
                }
                float x = event.getX();
                float y = event.getY();
                ArrayList dpadControls = new ArrayList();
                for (Object element : this.layout.controls) {
                    TouchControl it = (TouchControl) element;
                    if (ControllerPainter.isDpadControl(it)) {
                        dpadControls.add(element);
                    }
                }
                // A touch inside the shared dpad square targets the first dpad control, and select
                // then expands that to the whole dpad group. Otherwise the normal per-control hit
                // test runs.
                if (dpadControls.size() < 2 || !getBoundingRect(dpadControls).contains(x, y)) {
                    // Topmost control under the finger; round controls only count inside their circle.
                    List controls = this.layout.controls;
                    touchControl = null;
                    // Scanning from the end means the topmost drawn control wins when controls
                    // overlap.
                    ListIterator iterator = controls.listIterator(controls.size());
                    while (iterator.hasPrevious()) {
                        TouchControl it2 = (TouchControl) iterator.previous();
                        RectF rect = getControlRect(this.layout, it2);
                        if (!rect.contains(x, y)) {
                            continue;
                        }
                        if (it2.round) {
                            float radius = rect.width() * 0.5f;
                            float dx = x - rect.centerX();
                            float dy = y - rect.centerY();
                            // Touches in the corners of a round control's square fall outside its
                            // circle. The scan then continues and may find a control underneath.
                            if (!(dy * dy + dx * dx <= radius * radius)) {
                                continue;
                            }
                        }
                        touchControl = it2;
                        break;
                    }
                } else {
                    touchControl = (TouchControl) CollectionsKt.first(dpadControls);
                }
                TouchControl target = touchControl;
                if (target == null) {
                    // Tapping empty space clears the stored selection, but only in the
                    // stored-selection scope. The tap is consumed without starting a drag.
                    if (this.selectionScope == SelectionMode.Selection) {
                        select(null, false);
                    }
                    super.performClick();
                    return true;
                }
                select(target.id, this.toggleMode);
                // A toggle may have removed the group just touched. If nothing is left to edit, no
                // drag begins.
                if (getSelectedIds().isEmpty()) {
                    super.performClick();
                    return true;
                }
                // At ACTION_DOWN only one pointer exists, so index 0 is the finger that started
                // the gesture.
                this.activePointerId = event.getPointerId(0);
                this.dragStartLayout = this.layout;
                this.dragStartX = event.getX();
                this.dragStartY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a parent, for example a scrolling container, from taking over the
                    // gesture while a control is being dragged.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                Set ids = this.selectedIds;
                String str = this.focusedId;
                MetadataController editor = controller.state;
                // The editor gets the same selection that select just pushed, right before the
                // pre-drag snapshot is taken.
                editor.updateSelection(str, ids);
                // Remember the state before the drag so it can be restored on cancel.
                if ((TouchLayoutEditState) editor.pending == null) {
                    // Only the first down with no pending snapshot records one. An existing
                    // pending snapshot is kept so that a cancel returns to the earliest state.
                    editor.pending = (TouchLayoutEditState) editor.current;
                    return true;
                }
                return true;
            }
            case 1:
            case 6: {
                // Lifting any finger other than the drag's own is ignored. When no drag is active,
                // activePointerId is -1 and never matches, so the event is simply consumed.
                if (event.getPointerId(event.getActionIndex()) != this.activePointerId) {
                    return true;
                }
                TouchLayout start = this.dragStartLayout;
                if (start != null) {
                    this.dragStartLayout = null;
                    this.activePointerId = -1;
                    this.guideX = null;
                    this.guideY = null;
                    ViewParent parent2 = getParent();
                    if (parent2 != null) {
                        parent2.requestDisallowInterceptTouchEvent(false);
                    }
                    TouchLayout layout2 = this.layout;
                    Set ids2 = this.selectedIds;
                    String str2 = this.focusedId;
                    MetadataController editor2 = controller.state;
                    // The final layout and selection go to the editor and are committed, even when
                    // the finger never moved and the layout still equals the start state.
                    editor2.setSelection(layout2, ids2, str2);
                    editor2.updateEntry();
                    controller.refreshView();
                    invalidate();
                }
                // Routed through performClick so click listeners and accessibility events still
                // fire on a lift.
                super.performClick();
                return true;
            }
            case 2: {
                int findPointerIndex = event.findPointerIndex(this.activePointerId);
                // Without a tracked pointer or a drag in progress, moves are consumed only while a
                // pointer id is still recorded.
                if (findPointerIndex < 0 || this.dragStartLayout == null) {
                    return this.activePointerId != -1;
                }
                float x2 = event.getX(findPointerIndex);
                float y2 = event.getY(findPointerIndex);
                TouchLayout original = this.dragStartLayout;
                if (original == null) {
                    return true;
                }
                // In the all-controls scope this set is every id, so the whole layout moves,
                // scales or fades together.
                Set activeIds = getSelectedIds();
                if (activeIds.isEmpty()) {
                    return true;
                }
                TouchLayout updated = original;
                List controls = original.controls;
                switch (this.mode.ordinal()) {
                    case 0: {
                        // The finger delta becomes a fraction of the content size, with the
                        // divisor floored at 1 px to avoid dividing by zero. An 80 px drag across
                        // 800 px gives 0.1.
                        float contentWidth = RangesKt.coerceAtLeast(contentRect.width(), 1.0f);
                        float dx2 = (x2 - this.dragStartX) / contentWidth;
                        float contentHeight = RangesKt.coerceAtLeast(contentRect.height(), 1.0f);
                        float dy2 = (y2 - this.dragStartY) / contentHeight;
                        ArrayList activeControls = new ArrayList();
                        for (Object element : controls) {
                            TouchControl it3 = (TouchControl) element;
                            if (activeIds.contains(it3.id)) {
                                activeControls.add(element);
                            }
                        }
                        if (activeControls.isEmpty()) {
                            break;
                        }
                        // Pixel rects from the starting layout give the group's outer edges, which
                        // the translation bounds need along with the range of centers.
                        ArrayList activeRects = new ArrayList(CollectionsKt.collectionSizeOrDefault(activeControls, 10));
                        for (Object element : activeControls) {
                            activeRects.add(getControlRect(original, (TouchControl) element));
                        }
                        RectF firstRect = (RectF) activeRects.get(0);
                        float left = firstRect.left;
                        float right = firstRect.right;
                        float top = firstRect.top;
                        float bottom = firstRect.bottom;
                        for (Object element : activeRects) {
                            RectF activeRect = (RectF) element;
                            left = Math.min(left, activeRect.left);
                            right = Math.max(right, activeRect.right);
                            top = Math.min(top, activeRect.top);
                            bottom = Math.max(bottom, activeRect.bottom);
                        }
                        TouchControl firstControl = (TouchControl) activeControls.get(0);
                        float centerXMin = firstControl.centerX;
                        float centerXMax = firstControl.centerX;
                        float centerYMin = firstControl.centerY;
                        float centerYMax = firstControl.centerY;
                        for (Object element : activeControls) {
                            TouchControl activeControl = (TouchControl) element;
                            centerXMin = Math.min(centerXMin, activeControl.centerX);
                            centerXMax = Math.max(centerXMax, activeControl.centerX);
                            centerYMin = Math.min(centerYMin, activeControl.centerY);
                            centerYMax = Math.max(centerYMax, activeControl.centerY);
                        }
                        // The group's edges are converted to content fractions and passed, with
                        // the normalized center range, to ClampBounds.createBounds. Each delta is
                        // then limited by clamp on that axis.
                        float leftNorm = (left - contentRect.left) / contentRect.width();
                        float rightNorm = (right - contentRect.left) / contentRect.width();
                        TranslationBounds xBounds = ClampBounds.createBounds(leftNorm, rightNorm, centerXMin, centerXMax);
                        float topNorm = (top - contentRect.top) / contentRect.height();
                        float bottomNorm = (bottom - contentRect.top) / contentRect.height();
                        TranslationBounds yBounds = ClampBounds.createBounds(topNorm, bottomNorm, centerYMin, centerYMax);
                        float dx3 = xBounds.clamp(dx2);
                        float dy3 = yBounds.clamp(dy2);
                        this.guideX = null;
                        this.guideY = null;
                        // Only a single moving control snaps. Groups move by the clamped delta
                        // alone, so their relative layout is never pulled apart.
                        if (this.snapEnabled && activeControls.size() == 1) {
                            TouchControl moving = (TouchControl) CollectionsKt.first(activeControls);
                            String str3 = moving.id;
                            // The snap candidate is the original center plus the clamped delta.
                            // The snapped value is turned back into a delta and clamped again, so
                            // snapping can never push past the bounds.
                            TouchSnapResult snapX = ClampBounds.resolveSnap(moving.centerX + dx3, getSnapTargets(str3, true));
                            TouchSnapResult snapY = ClampBounds.resolveSnap(dy3 + moving.centerY, getSnapTargets(str3, false));
                            float offsetX = snapX.value - moving.centerX;
                            dx3 = xBounds.clamp(offsetX);
                            float offsetY = snapY.value - moving.centerY;
                            dy3 = yBounds.clamp(offsetY);
                            // A guide is shown only when the snap was not changed by the bounds.
                            this.guideX = snapX.snapped && Math.abs(offsetX - dx3) < 1.0E-6f ? Float.valueOf(snapX.value) : null;
                            this.guideY = snapY.snapped && Math.abs(offsetY - dy3) < 1.0E-6f ? Float.valueOf(snapY.value) : null;
                        }
                        ArrayList movedControls = new ArrayList(CollectionsKt.collectionSizeOrDefault(controls, 10));
                        // Every control is rebuilt in its original order. Selected ones shift by
                        // the same dx3 and dy3, and the others are reused unchanged.
                        for (Object element : controls) {
                            TouchControl control = (TouchControl) element;
                            if (activeIds.contains(control.id)) {
                                control = TouchControl.copy(control, null, null, control.centerX + dx3, control.centerY + dy3, 0.0f, 0.0f, 0, false, null, false, null, null, null, null, 0.0f, 0.0f, 0.0f, null, false, false, null, 0.0f, 0.0f, 0.0f, false, null, 0, 0, 0, -25, 1);
                            }
                            movedControls.add(control);
                        }
                        updated = TouchLayout.copy(original, null, null, movedControls, null, 59);
                        break;
                    }
                    case 1: {
                        ArrayList activeControls2 = new ArrayList();
                        for (Object element : controls) {
                            TouchControl it6 = (TouchControl) element;
                            if (activeIds.contains(it6.id)) {
                                activeControls2.add(element);
                            }
                        }
                        if (activeControls2.isEmpty()) {
                            break;
                        }
                        ArrayList centerXs = new ArrayList(CollectionsKt.collectionSizeOrDefault(activeControls2, 10));
                        for (Object element : activeControls2) {
                            centerXs.add(Float.valueOf(((TouchControl) element).centerX));
                        }
                        // Scaling works about the mean center of the active controls, so a group
                        // grows or shrinks around its middle.
                        float anchorX = (float) CollectionsKt.averageOfFloat(centerXs);
                        ArrayList centerYs = new ArrayList(CollectionsKt.collectionSizeOrDefault(activeControls2, 10));
                        for (Object element : activeControls2) {
                            centerYs.add(Float.valueOf(((TouchControl) element).centerY));
                        }
                        float anchorY = (float) CollectionsKt.averageOfFloat(centerYs);
                        // Dragging right or up grows the controls, left or down shrinks them.
                        float sizeDelta = x2 - this.dragStartX - (y2 - this.dragStartY);
                        float minSide = Math.min(contentRect.width(), contentRect.height());
                        // Example: dragging right 100 px and up 50 px gives sizeDelta 150. With a
                        // 450 px short side the scale is 1 + 150/450 = 1.33. The scale is clamped
                        // to 0.25..4.
                        float sizeScale = RangesKt.coerceIn(sizeDelta / RangesKt.coerceAtLeast(minSide, 1.0f) + 1.0f, 0.25f, 4.0f);
                        this.guideX = null;
                        this.guideY = null;
                        ArrayList scaledControls = new ArrayList(CollectionsKt.collectionSizeOrDefault(controls, 10));
                        for (Object element : controls) {
                            TouchControl control = (TouchControl) element;
                            if (activeIds.contains(control.id)) {
                                float scaledCenterX = (control.centerX - anchorX) * sizeScale + anchorX;
                                float scaledCenterY = (control.centerY - anchorY) * sizeScale + anchorY;
                                float scaledWidth = control.width * sizeScale;
                                float scaledHeight = control.height * sizeScale;
                                float contentWidth2 = RangesKt.coerceAtLeast(contentRect.width(), 1.0f);
                                float contentHeight2 = RangesKt.coerceAtLeast(contentRect.height(), 1.0f);
                                float minContentSide = Math.min(contentWidth2, contentHeight2);
                                float zoom = RangesKt.coerceIn(this.zoom, 0.6f, 1.5f);
                                // Sizes are fractions of the short content side times zoom. With
                                // 800x450 content and zoom 1, minimumSize is 450, maxWidth is
                                // min(1, 1.78) = 1 and maxHeight is 1.
                                float minimumSize = minContentSide * zoom;
                                float maxWidth = Math.min(1.0f, contentWidth2 / minimumSize);
                                float maxHeight = Math.min(1.0f, contentHeight2 / minimumSize);
                                // Each side stays between 0.03 and its maximum. A maximum below
                                // 0.03 is raised to 0.03 so the clamp range is never inverted.
                                float clampedWidth = RangesKt.coerceIn(scaledWidth, 0.03f, maxWidth < 0.03f ? 0.03f : maxWidth);
                                float clampedHeight = RangesKt.coerceIn(scaledHeight, 0.03f, maxHeight < 0.03f ? 0.03f : maxHeight);
                                // Round controls keep equal sides: the larger clamped side is used
                                // for both, limited by the smaller maximum.
                                if (control.round) {
                                    float uniformMax = Math.min(maxWidth, maxHeight);
                                    if (uniformMax < 0.03f) {
                                        uniformMax = 0.03f;
                                    }
                                    clampedWidth = RangesKt.coerceIn(Math.max(clampedWidth, clampedHeight), 0.03f, uniformMax);
                                    clampedHeight = clampedWidth;
                                }
                                // Half extents are converted to fractions of each content axis so
                                // that the center clamp keeps the whole control inside. Width 0.2
                                // with a 450 px short side, zoom 1 and 800 px width gives 0.05625,
                                // so the center stays within 0.05625..0.94375.
                                float halfWidth = clampedWidth * minContentSide * zoom / contentWidth2 * 0.5f;
                                float halfHeight = minContentSide * clampedHeight * zoom / contentHeight2 * 0.5f;
                                control = TouchControl.copy(control, null, null, RangesKt.coerceIn(scaledCenterX, halfWidth, 1.0f - halfWidth), RangesKt.coerceIn(scaledCenterY, halfHeight, 1.0f - halfHeight), clampedWidth, clampedHeight, 0, false, null, false, null, null, null, null, 0.0f, 0.0f, 0.0f, null, false, false, null, 0.0f, 0.0f, 0.0f, false, null, 0, 0, 0, -121, 1);
                            }
                            scaledControls.add(control);
                        }
                        updated = TouchLayout.copy(original, null, null, scaledControls, null, 59);
                        break;
                    }
                    case 2: {
                        float contentWidth4 = RangesKt.coerceAtLeast(contentRect.width(), 1.0f);
                        // Only horizontal movement counts here. A drag across the full content
                        // width changes opacity by 1.0.
                        float delta = (x2 - this.dragStartX) / contentWidth4;
                        this.guideX = null;
                        this.guideY = null;
                        ArrayList fadedControls = new ArrayList(CollectionsKt.collectionSizeOrDefault(controls, 10));
                        for (Object element : controls) {
                            TouchControl control2 = (TouchControl) element;
                            if (activeIds.contains(control2.id)) {
                                // Example: a 200 px drag across 800 px adds 0.25, taking 0.6 to
                                // 0.85. The result stays between 0.05 and 1 so a control never
                                // fully disappears.
                                float visualOpacity = RangesKt.coerceIn(control2.visualOpacity + delta, 0.05f, 1.0f);
                                control2 = TouchControl.copy(control2, null, null, 0.0f, 0.0f, 0.0f, 0.0f, 0, false, null, false, null, null, null, null, 0.0f, 0.0f, visualOpacity, null, false, false, null, 0.0f, 0.0f, 0.0f, false, null, 0, 0, 0, -524289, 1);
                            }
                            fadedControls.add(control2);
                        }
                        updated = TouchLayout.copy(original, null, null, fadedControls, null, 59);
                        break;
                    }
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                // The edited layout is shown right away but reaches the editor only on a lift. A
                // cancel discards it.
                this.layout = updated;
                invalidate();
                return true;
            }
            case 3: {
                // A cancel restores the layout from touch down. The selection made at touch down
                // is kept.
                TouchLayout start2 = this.dragStartLayout;
                if (start2 != null) {
                    this.layout = start2;
                    this.dragStartLayout = null;
                    this.activePointerId = -1;
                    this.guideX = null;
                    this.guideY = null;
                    ViewParent parent3 = getParent();
                    if (parent3 != null) {
                        parent3.requestDisallowInterceptTouchEvent(false);
                    }
                    MetadataController editor3 = controller.state;
                    TouchLayoutEditState pending = (TouchLayoutEditState) editor3.pending;
                    // With a pending snapshot, it becomes the current one again and the controller
                    // is told that the layout changed. Without one, only the selection is
                    // reported.
                    if (pending == null) {
                        controller.publishState();
                    } else {
                        editor3.pending = null;
                        editor3.current = pending;
                        controller.refreshView();
                    }
                    invalidate();
                    return true;
                }
                return true;
            }
            default:
                // Other actions, such as a second finger going down, fall through to the View's
                // default handling.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public final boolean performClick() {
        // Calls super so that listeners and accessibility click handling still run, and always
        // reports the click as handled.
        super.performClick();
        return true;
    }
}
