/*
 * Holds one snapshot of a touch control's editable settings as an immutable value. A few flags are
 * booleans, and every other setting, numeric-looking or not, is kept as the raw text it was given,
 * with no parsing here. The constructor rejects null for every string except shape. copy builds a
 * new snapshot from an existing one, choosing per field between the old value and a new argument
 * through a bitmask. equals, hashCode and toString all walk the same 28 fields in declaration
 * order, which gives value semantics for comparing or keying snapshots.
 */
package jp.pridanex.emulator;

import java.util.Objects;

/** Immutable editable fields captured from the touch-control draft. */
public final class TouchControlProperties {
    /**
     * Display text; it may be empty but is never null once constructed.
     */
    public final String label;
    /**
     * The only string field the constructor leaves unchecked, so it can be null; equals, hashCode
     * and toString tolerate that through Objects.equals, Objects.hashCode and string
     * concatenation.
     */
    public final String shape;
    /**
     * Boolean fields need no null check; equals compares them with != and hashCode folds them in
     * through Boolean.hashCode.
     */
    public final boolean portraitFrame;
    public final String action;
    public final boolean holdWhileCaptured;
    public final boolean relativeLook;
    public final boolean dpadRing;
    /**
     * This field and the remaining string fields, covering priority, scales, deadzone, radius,
     * curve, timing and appearance, are stored as unparsed text. Any range or format rule has to
     * be enforced where they are entered or read, not in this class.
     */
    public final String capturePriority;
    public final String heldLookScale;
    public final String heldMoveScale;
    public final String deadzone;
    public final String activationRadius;
    public final String horizontalScale;
    public final String verticalScale;
    public final String diagonalScale;
    public final String responseCurve;
    public final String accelerationScale;
    public final String smoothing;
    public final String maxOutput;
    public final boolean invertX;
    public final boolean invertY;
    public final String secondaryTrigger;
    public final String secondaryAction;
    public final String secondaryOutput;
    public final String holdSeconds;
    public final String dragThreshold;
    public final String opacity;
    public final String tint;

    /**
     * Takes the 28 values in the same order as the fields. copy's bit table, equals, hashCode and
     * toString all follow this order, so adding a field means updating all of them together.
     */
    public TouchControlProperties(
            String label,
            String shape,
            boolean portraitFrame,
            String action,
            boolean holdWhileCaptured,
            boolean relativeLook,
            boolean dpadRing,
            String capturePriority,
            String heldLookScale,
            String heldMoveScale,
            String deadzone,
            String activationRadius,
            String horizontalScale,
            String verticalScale,
            String diagonalScale,
            String responseCurve,
            String accelerationScale,
            String smoothing,
            String maxOutput,
            boolean invertX,
            boolean invertY,
            String secondaryTrigger,
            String secondaryAction,
            String secondaryOutput,
            String holdSeconds,
            String dragThreshold,
            String opacity,
            String tint) {
        // Every string except shape is checked before any field is assigned. A null argument
        // throws NullPointerException naming that parameter, and no partly built instance escapes.
        Objects.requireNonNull(label, "label");
        Objects.requireNonNull(action, "action");
        Objects.requireNonNull(capturePriority, "capturePriority");
        Objects.requireNonNull(heldLookScale, "heldLookScale");
        Objects.requireNonNull(heldMoveScale, "heldMoveScale");
        Objects.requireNonNull(deadzone, "deadzone");
        Objects.requireNonNull(activationRadius, "activationRadius");
        Objects.requireNonNull(horizontalScale, "horizontalScale");
        Objects.requireNonNull(verticalScale, "verticalScale");
        Objects.requireNonNull(diagonalScale, "diagonalScale");
        Objects.requireNonNull(responseCurve, "responseCurve");
        Objects.requireNonNull(accelerationScale, "accelerationScale");
        Objects.requireNonNull(smoothing, "smoothing");
        Objects.requireNonNull(maxOutput, "maxOutput");
        Objects.requireNonNull(secondaryTrigger, "secondaryTrigger");
        Objects.requireNonNull(secondaryAction, "secondaryAction");
        Objects.requireNonNull(secondaryOutput, "secondaryOutput");
        Objects.requireNonNull(holdSeconds, "holdSeconds");
        Objects.requireNonNull(dragThreshold, "dragThreshold");
        Objects.requireNonNull(opacity, "opacity");
        Objects.requireNonNull(tint, "tint");
        // Fields are assigned only after all the checks pass; storing the references directly is
        // enough because String is immutable.
        this.label = label;
        this.shape = shape;
        this.portraitFrame = portraitFrame;
        this.action = action;
        this.holdWhileCaptured = holdWhileCaptured;
        this.relativeLook = relativeLook;
        this.dpadRing = dpadRing;
        this.capturePriority = capturePriority;
        this.heldLookScale = heldLookScale;
        this.heldMoveScale = heldMoveScale;
        this.deadzone = deadzone;
        this.activationRadius = activationRadius;
        this.horizontalScale = horizontalScale;
        this.verticalScale = verticalScale;
        this.diagonalScale = diagonalScale;
        this.responseCurve = responseCurve;
        this.accelerationScale = accelerationScale;
        this.smoothing = smoothing;
        this.maxOutput = maxOutput;
        this.invertX = invertX;
        this.invertY = invertY;
        this.secondaryTrigger = secondaryTrigger;
        this.secondaryAction = secondaryAction;
        this.secondaryOutput = secondaryOutput;
        this.holdSeconds = holdSeconds;
        this.dragThreshold = dragThreshold;
        this.opacity = opacity;
        this.tint = tint;
    }

    /**
     * Each bit of masks keeps the original's value for one field, in constructor order, from 1 for
     * label up to 134217728 (bit 27) for tint; a clear bit takes the matching argument instead.
     * For example, masks = 1025 (1 + 1024) keeps the original label and deadzone and takes every
     * other field from the arguments, while masks = 0 takes every field from the arguments. Bits
     * 28 to 31 select nothing.
     */
    public static TouchControlProperties copy(
            TouchControlProperties original,
            String label,
            String shape,
            boolean portraitFrame,
            String action,
            boolean holdWhileCaptured,
            boolean relativeLook,
            boolean dpadRing,
            String capturePriority,
            String heldLookScale,
            String heldMoveScale,
            String deadzone,
            String activationRadius,
            String horizontalScale,
            String verticalScale,
            String diagonalScale,
            String responseCurve,
            String accelerationScale,
            String smoothing,
            String maxOutput,
            boolean invertX,
            boolean invertY,
            String secondaryTrigger,
            String secondaryAction,
            String secondaryOutput,
            String holdSeconds,
            String dragThreshold,
            String opacity,
            String tint,
            int masks) {
        // original is dereferenced only for set bits, so it may be null only when masks is 0.
        // Arguments whose bit is set are never read, so null is acceptable there. The result still
        // goes through the constructor, so a null checked string whose bit is clear throws
        // NullPointerException.
        return new TouchControlProperties(
                (masks & 1) != 0 ? original.label : label,
                (masks & 2) != 0 ? original.shape : shape,
                (masks & 4) != 0 ? original.portraitFrame : portraitFrame,
                (masks & 8) != 0 ? original.action : action,
                (masks & 16) != 0 ? original.holdWhileCaptured : holdWhileCaptured,
                (masks & 32) != 0 ? original.relativeLook : relativeLook,
                (masks & 64) != 0 ? original.dpadRing : dpadRing,
                (masks & 128) != 0 ? original.capturePriority : capturePriority,
                (masks & 256) != 0 ? original.heldLookScale : heldLookScale,
                (masks & 512) != 0 ? original.heldMoveScale : heldMoveScale,
                (masks & 1024) != 0 ? original.deadzone : deadzone,
                (masks & 2048) != 0 ? original.activationRadius : activationRadius,
                (masks & 4096) != 0 ? original.horizontalScale : horizontalScale,
                (masks & 8192) != 0 ? original.verticalScale : verticalScale,
                (masks & 16384) != 0 ? original.diagonalScale : diagonalScale,
                (masks & 32768) != 0 ? original.responseCurve : responseCurve,
                (masks & 65536) != 0 ? original.accelerationScale : accelerationScale,
                (masks & 131072) != 0 ? original.smoothing : smoothing,
                (masks & 262144) != 0 ? original.maxOutput : maxOutput,
                (masks & 524288) != 0 ? original.invertX : invertX,
                (masks & 1048576) != 0 ? original.invertY : invertY,
                (masks & 2097152) != 0 ? original.secondaryTrigger : secondaryTrigger,
                (masks & 4194304) != 0 ? original.secondaryAction : secondaryAction,
                (masks & 8388608) != 0 ? original.secondaryOutput : secondaryOutput,
                (masks & 16777216) != 0 ? original.holdSeconds : holdSeconds,
                (masks & 33554432) != 0 ? original.dragThreshold : dragThreshold,
                (masks & 67108864) != 0 ? original.opacity : opacity,
                (masks & 134217728) != 0 ? original.tint : tint);
    }

    /**
     * Compares field by field in declaration order and returns at the first difference; strings
     * use Objects.equals, so two null shapes count as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // instanceof is false for null, so equals(null) returns false without reading any field;
        // because the class is final, a subclass cannot break symmetry.
        if (!(other instanceof TouchControlProperties)) return false;

        TouchControlProperties that = (TouchControlProperties) other;
        if (!Objects.equals(this.label, that.label)) return false;
        if (!Objects.equals(this.shape, that.shape)) return false;
        if (this.portraitFrame != that.portraitFrame) return false;
        if (!Objects.equals(this.action, that.action)) return false;
        if (this.holdWhileCaptured != that.holdWhileCaptured) return false;
        if (this.relativeLook != that.relativeLook) return false;
        if (this.dpadRing != that.dpadRing) return false;
        if (!Objects.equals(this.capturePriority, that.capturePriority)) return false;
        if (!Objects.equals(this.heldLookScale, that.heldLookScale)) return false;
        if (!Objects.equals(this.heldMoveScale, that.heldMoveScale)) return false;
        if (!Objects.equals(this.deadzone, that.deadzone)) return false;
        if (!Objects.equals(this.activationRadius, that.activationRadius)) return false;
        if (!Objects.equals(this.horizontalScale, that.horizontalScale)) return false;
        if (!Objects.equals(this.verticalScale, that.verticalScale)) return false;
        if (!Objects.equals(this.diagonalScale, that.diagonalScale)) return false;
        if (!Objects.equals(this.responseCurve, that.responseCurve)) return false;
        if (!Objects.equals(this.accelerationScale, that.accelerationScale)) return false;
        if (!Objects.equals(this.smoothing, that.smoothing)) return false;
        if (!Objects.equals(this.maxOutput, that.maxOutput)) return false;
        if (this.invertX != that.invertX) return false;
        if (this.invertY != that.invertY) return false;
        if (!Objects.equals(this.secondaryTrigger, that.secondaryTrigger)) return false;
        if (!Objects.equals(this.secondaryAction, that.secondaryAction)) return false;
        if (!Objects.equals(this.secondaryOutput, that.secondaryOutput)) return false;
        if (!Objects.equals(this.holdSeconds, that.holdSeconds)) return false;
        if (!Objects.equals(this.dragThreshold, that.dragThreshold)) return false;
        if (!Objects.equals(this.opacity, that.opacity)) return false;
        if (!Objects.equals(this.tint, that.tint)) return false;
        return true;
    }

    /**
     * Folds the fields into the usual multiply-by-31 chain in declaration order, letting int
     * overflow wrap. Booleans contribute 1231 for true and 1237 for false. Because order matters,
     * swapping the values of two string fields normally changes the result.
     */
    @Override
    public int hashCode() {
        // The chain starts from label's hash rather than from a constant seed; the constructor
        // guarantees that label is non-null.
        int result = this.label.hashCode();
        result = result * 31 + Objects.hashCode(this.shape);
        result = result * 31 + Boolean.hashCode(this.portraitFrame);
        result = result * 31 + this.action.hashCode();
        result = result * 31 + Boolean.hashCode(this.holdWhileCaptured);
        result = result * 31 + Boolean.hashCode(this.relativeLook);
        result = result * 31 + Boolean.hashCode(this.dpadRing);
        result = result * 31 + this.capturePriority.hashCode();
        result = result * 31 + this.heldLookScale.hashCode();
        result = result * 31 + this.heldMoveScale.hashCode();
        result = result * 31 + this.deadzone.hashCode();
        result = result * 31 + this.activationRadius.hashCode();
        result = result * 31 + this.horizontalScale.hashCode();
        result = result * 31 + this.verticalScale.hashCode();
        result = result * 31 + this.diagonalScale.hashCode();
        result = result * 31 + this.responseCurve.hashCode();
        result = result * 31 + this.accelerationScale.hashCode();
        result = result * 31 + this.smoothing.hashCode();
        result = result * 31 + this.maxOutput.hashCode();
        result = result * 31 + Boolean.hashCode(this.invertX);
        result = result * 31 + Boolean.hashCode(this.invertY);
        result = result * 31 + this.secondaryTrigger.hashCode();
        result = result * 31 + this.secondaryAction.hashCode();
        result = result * 31 + this.secondaryOutput.hashCode();
        result = result * 31 + this.holdSeconds.hashCode();
        result = result * 31 + this.dragThreshold.hashCode();
        result = result * 31 + this.opacity.hashCode();
        result = result * 31 + this.tint.hashCode();
        return result;
    }

    /**
     * Lists every field as name=value pairs in declaration order, meant for logs and debugging; a
     * null shape prints as the text null, and nothing in this class parses the output.
     */
    @Override
    public String toString() {
        return "TouchControlPropertiesDraft(label=" + label + ", shape=" + shape + ", portraitFrame=" + portraitFrame + ", action=" + action + ", holdWhileCaptured=" + holdWhileCaptured + ", relativeLook=" + relativeLook + ", dpadRing=" + dpadRing + ", capturePriority=" + capturePriority + ", heldLookScale=" + heldLookScale + ", heldMoveScale=" + heldMoveScale + ", deadzone=" + deadzone + ", activationRadius=" + activationRadius + ", horizontalScale=" + horizontalScale + ", verticalScale=" + verticalScale + ", diagonalScale=" + diagonalScale + ", responseCurve=" + responseCurve + ", accelerationScale=" + accelerationScale + ", smoothing=" + smoothing + ", maxOutput=" + maxOutput + ", invertX=" + invertX + ", invertY=" + invertY + ", secondaryTrigger=" + secondaryTrigger + ", secondaryAction=" + secondaryAction + ", secondaryOutput=" + secondaryOutput + ", holdSeconds=" + holdSeconds + ", dragThreshold=" + dragThreshold + ", opacity=" + opacity + ", tint=" + tint + ')';
    }
}
