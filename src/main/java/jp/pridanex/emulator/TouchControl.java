/*
 * Immutable description of one on-screen touch control: position and size, a button mask, shape,
 * portrait overrides and tuning for analog, look and trigger behavior. The short constructor fills
 * every tuning field with fixed defaults and reads only two flag bits. copy builds an edited
 * control from an existing one, taking from the source each field whose bit is set. equals,
 * hashCode and toString cover all 33 fields in declaration order.
 */
package jp.pridanex.emulator;

public final class TouchControl {
	/**
	 * copy never replaces id, so an edited control keeps its source's id.
	 */
	public final String id;
	public final String label;
	public final ButtonKind kind;
	public final float centerX;
	public final float centerY;
	public final float width;
	public final float height;
	/**
	 * The short constructor sets this to 0 when bit 0x80 of its flags is set, whatever mask was
	 * passed.
	 */
	public final int buttonMask;
	public final boolean round;
	/**
	 * controlType, labelHidden and dragOutput always come from the source in copy, so only the
	 * full constructor sets them; the short constructor uses an empty string here.
	 */
	public final String controlType;
	public final String action;
	/**
	 * The short constructor sets labelUsesDefault true and labelHidden false.
	 */
	public final boolean labelUsesDefault;
	public final boolean labelHidden;
	/**
	 * The four portrait values are boxed and may be null; the short constructor leaves them null,
	 * and hashCode counts a null as 0.
	 */
	public final Float portraitCenterX;
	public final Float portraitCenterY;
	public final Float portraitWidth;
	public final Float portraitHeight;
	/**
	 * The short constructor sets deadzone and activationRadius to 0 and visualOpacity to 1.
	 */
	public final float deadzone;
	public final float activationRadius;
	public final float visualOpacity;
	/**
	 * The short constructor uses "auto".
	 */
	public final String tintStyle;
	public final boolean holdWhileCaptured;
	public final boolean enablesRelativeLook;
	/**
	 * The short constructor uses "none".
	 */
	public final String dragOutput;
	/**
	 * The short constructor gives each control its own new TouchAnalogTuning, and likewise its own
	 * TouchSecondaryBehavior.
	 */
	public final TouchAnalogTuning analogTuning;
	/**
	 * The short constructor sets all three scales to 1.
	 */
	public final float relativeLookScale;
	public final float heldLookScale;
	public final float heldMoveScale;
	public final boolean moveWithDpadRing;
	public final TouchSecondaryBehavior secondaryBehavior;
	/**
	 * The short constructor sets capturePriority and both trigger mappings to 0.
	 */
	public final int capturePriority;
	public final int mappedLeftTrigger;
	/**
	 * In copy, this is the only field governed by defaultFlags2.
	 */
	public final int mappedRightTrigger;

	/**
	 * Stores every argument as given, with no range or null checks; hashCode later needs every
	 * String and object field except the four portrait ones to be non-null.
	 */
	public TouchControl(String id, String label, ButtonKind kind,
			float centerX, float centerY, float width, float height, int buttonMask, boolean round,
			String controlType, String action, boolean labelUsesDefault, boolean labelHidden,
			Float portraitCenterX, Float portraitCenterY, Float portraitWidth,
			Float portraitHeight, float deadzone, float activationRadius, float visualOpacity,
			String tintStyle, boolean holdWhileCaptured, boolean enablesRelativeLook,
			String dragOutput, TouchAnalogTuning analogTuning, float relativeLookScale,
			float heldLookScale, float heldMoveScale, boolean moveWithDpadRing,
			TouchSecondaryBehavior secondaryBehavior, int capturePriority,
			int mappedLeftTrigger, int mappedRightTrigger) {
		this.id = id;
		this.label = label;
		this.kind = kind;
		this.centerX = centerX;
		this.centerY = centerY;
		this.width = width;
		this.height = height;
		this.buttonMask = buttonMask;
		this.round = round;
		this.controlType = controlType;
		this.action = action;
		this.labelUsesDefault = labelUsesDefault;
		this.labelHidden = labelHidden;
		this.portraitCenterX = portraitCenterX;
		this.portraitCenterY = portraitCenterY;
		this.portraitWidth = portraitWidth;
		this.portraitHeight = portraitHeight;
		this.deadzone = deadzone;
		this.activationRadius = activationRadius;
		this.visualOpacity = visualOpacity;
		this.tintStyle = tintStyle;
		this.holdWhileCaptured = holdWhileCaptured;
		this.enablesRelativeLook = enablesRelativeLook;
		this.dragOutput = dragOutput;
		this.analogTuning = analogTuning;
		this.relativeLookScale = relativeLookScale;
		this.heldLookScale = heldLookScale;
		this.heldMoveScale = heldMoveScale;
		this.moveWithDpadRing = moveWithDpadRing;
		this.secondaryBehavior = secondaryBehavior;
		this.capturePriority = capturePriority;
		this.mappedLeftTrigger = mappedLeftTrigger;
		this.mappedRightTrigger = mappedRightTrigger;
	}

	/**
	 * Builds a control with fixed defaults for every field past round, so callers give only id,
	 * label, kind, geometry, a mask and two flag bits.
	 */
	public TouchControl(String id, String label, ButtonKind kind,
			float centerX, float centerY, float width, float height, int buttonMask, int defaultFlags) {
		// Only bits 0x80 and 0x100 of defaultFlags are read: 0x80 set zeroes the mask, and 0x100
		// set makes the control round. For -256 (0xFFFFFF00), 0x80 is clear and 0x100 is set, so
		// the mask is kept and round is true.
		this(id, label, kind, centerX, centerY, width, height,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0000_1000_0000) != 0
						? 0
						: buttonMask,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0001_0000_0000) != 0, "", "none",
				true, false, null, null, null, null, 0f, 0f, 1f, "auto", false, false,
				"none", new TouchAnalogTuning(), 1f, 1f, 1f, false,
				new TouchSecondaryBehavior(), 0, 0, 0);
	}

	// defaultFlags / defaultFlags2 で立っているビットの項目は source の値を引き継ぐ。
	public static TouchControl copy(TouchControl source,
			String label, ButtonKind kind, float centerX, float centerY,
			float width, float height, int buttonMask, boolean round,
			String action, boolean labelUsesDefault, Float portraitCenterX, Float portraitCenterY,
			Float portraitWidth, Float portraitHeight, float deadzone,
			float activationRadius, float visualOpacity, String tintStyle,
			boolean holdWhileCaptured, boolean enablesRelativeLook, TouchAnalogTuning analogTuning,
			float relativeLookScale, float heldLookScale, float heldMoveScale,
			boolean moveWithDpadRing, TouchSecondaryBehavior secondaryBehavior,
			int capturePriority, int mappedLeftTrigger, int mappedRightTrigger,
			int defaultFlags, int defaultFlags2) {
		// Bits of defaultFlags: 0x2 label, 0x4 kind, 0x8 centerX, 0x10 centerY, 0x20 width, 0x40
		// height, 0x80 buttonMask, 0x100 round, 0x400 action, 0x800 labelUsesDefault, 0x2000 to
		// 0x10000 the four portrait values in field order, 0x20000 deadzone, 0x40000
		// activationRadius, 0x80000 visualOpacity, 0x100000 tintStyle, 0x200000 holdWhileCaptured,
		// 0x400000 enablesRelativeLook, 0x1000000 analogTuning, 0x2000000 to 0x8000000 the three
		// scales in field order, 0x10000000 moveWithDpadRing, 0x20000000 secondaryBehavior,
		// 0x40000000 capturePriority, 0x80000000 mappedLeftTrigger. Any negative defaultFlags has
		// that top bit set and keeps the source's left trigger.
		return new TouchControl(source.id,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0000_0000_0010) != 0
						? source.label
						: label,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0000_0000_0100) != 0
						? source.kind
						: kind,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0000_0000_1000) != 0
						? source.centerX
						: centerX,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0000_0001_0000) != 0
						? source.centerY
						: centerY,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0000_0010_0000) != 0
						? source.width
						: width,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0000_0100_0000) != 0
						? source.height
						: height,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0000_1000_0000) != 0
						? source.buttonMask
						: buttonMask,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0001_0000_0000) != 0
						? source.round
						: round, source.controlType,
				(defaultFlags & 0b0000_0000_0000_0000_0000_0100_0000_0000) != 0
						? source.action
						: action,
				(defaultFlags & 0b0000_0000_0000_0000_0000_1000_0000_0000) != 0
						? source.labelUsesDefault
						: labelUsesDefault, source.labelHidden,
				(defaultFlags & 0b0000_0000_0000_0000_0010_0000_0000_0000) != 0
						? source.portraitCenterX
						: portraitCenterX,
				(defaultFlags & 0b0000_0000_0000_0000_0100_0000_0000_0000) != 0
						? source.portraitCenterY
						: portraitCenterY,
				(defaultFlags & 0b0000_0000_0000_0000_1000_0000_0000_0000) != 0
						? source.portraitWidth
						: portraitWidth,
				(defaultFlags & 0b0000_0000_0000_0001_0000_0000_0000_0000) != 0
						? source.portraitHeight
						: portraitHeight, (defaultFlags & 0b0010_0000_0000_0000_0000) != 0
						? source.deadzone
						: deadzone,
				(defaultFlags & 0b0100_0000_0000_0000_0000) != 0
						? source.activationRadius
						: activationRadius,
				(defaultFlags & 0b1000_0000_0000_0000_0000) != 0
						? source.visualOpacity
						: visualOpacity,
				(defaultFlags & 0b0001_0000_0000_0000_0000_0000) != 0
						? source.tintStyle
						: tintStyle,
				(defaultFlags & 0b0010_0000_0000_0000_0000_0000) != 0
						? source.holdWhileCaptured
						: holdWhileCaptured,
				(defaultFlags & 0b0100_0000_0000_0000_0000_0000) != 0
						? source.enablesRelativeLook
						: enablesRelativeLook, source.dragOutput,
				(defaultFlags & 0b0001_0000_0000_0000_0000_0000_0000) != 0
						? source.analogTuning
						: analogTuning,
				(defaultFlags & 0b0010_0000_0000_0000_0000_0000_0000) != 0
						? source.relativeLookScale
						: relativeLookScale,
				(defaultFlags & 0b0100_0000_0000_0000_0000_0000_0000) != 0
						? source.heldLookScale
						: heldLookScale,
				(defaultFlags & 0b1000_0000_0000_0000_0000_0000_0000) != 0
						? source.heldMoveScale
						: heldMoveScale,
				(defaultFlags & 0b0001_0000_0000_0000_0000_0000_0000_0000) != 0
						? source.moveWithDpadRing
						: moveWithDpadRing,
				(defaultFlags & 0b0010_0000_0000_0000_0000_0000_0000_0000) != 0
						? source.secondaryBehavior
						: secondaryBehavior,
				(defaultFlags & 0b0100_0000_0000_0000_0000_0000_0000_0000) != 0
						? source.capturePriority
						: capturePriority,
				(defaultFlags & 0b1000_0000_0000_0000_0000_0000_0000_0000) != 0
						? source.mappedLeftTrigger
						: mappedLeftTrigger,
				(defaultFlags2 & 0b0000_0000_0000_0000_0000_0000_0000_0001) != 0
						? source.mappedRightTrigger
						: mappedRightTrigger);
	}

	/**
	 * Checks identity, then type, then each field in declaration order, returning false at the
	 * first difference.
	 */
	@Override
	public final boolean equals(Object other) {
		// The same reference is equal without looking at any field.
		if (this == other) {
			return true;
		}
		// Any object that is not a TouchControl, null included, is unequal.
		if (!(other instanceof TouchControl)) {
			return false;
		}
		TouchControl otherObject = (TouchControl) other;
		String otherId = otherObject.id;
		// The String, Float and object-valued fields go through W1.j_2.a; primitive fields use !=
		// or Float.compare.
		if (!W1.j_2.a(this.id, otherId)) {
			return false;
		}
		if (!W1.j_2.a(this.label, otherObject.label)) {
			return false;
		}
		if (this.kind != otherObject.kind) {
			return false;
		}
		// Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which keeps
		// equals in step with Float.hashCode.
		if (Float.compare(this.centerX, otherObject.centerX) != 0) {
			return false;
		}
		if (Float.compare(this.centerY, otherObject.centerY) != 0) {
			return false;
		}
		if (Float.compare(this.width, otherObject.width) != 0) {
			return false;
		}
		if (Float.compare(this.height, otherObject.height) != 0) {
			return false;
		}
		if (this.buttonMask != otherObject.buttonMask) {
			return false;
		}
		if (this.round != otherObject.round) {
			return false;
		}
		if (!W1.j_2.a(this.controlType, otherObject.controlType)) {
			return false;
		}
		if (!W1.j_2.a(this.action, otherObject.action)) {
			return false;
		}
		if (this.labelUsesDefault != otherObject.labelUsesDefault) {
			return false;
		}
		if (this.labelHidden != otherObject.labelHidden) {
			return false;
		}
		if (!W1.j_2.a(this.portraitCenterX, otherObject.portraitCenterX)) {
			return false;
		}
		if (!W1.j_2.a(this.portraitCenterY, otherObject.portraitCenterY)) {
			return false;
		}
		if (!W1.j_2.a(this.portraitWidth, otherObject.portraitWidth)) {
			return false;
		}
		if (!W1.j_2.a(this.portraitHeight, otherObject.portraitHeight)) {
			return false;
		}
		if (Float.compare(this.deadzone, otherObject.deadzone) != 0) {
			return false;
		}
		if (Float.compare(this.activationRadius, otherObject.activationRadius) != 0) {
			return false;
		}
		if (Float.compare(this.visualOpacity, otherObject.visualOpacity) != 0) {
			return false;
		}
		if (!W1.j_2.a(this.tintStyle, otherObject.tintStyle)) {
			return false;
		}
		if (this.holdWhileCaptured != otherObject.holdWhileCaptured) {
			return false;
		}
		if (this.enablesRelativeLook != otherObject.enablesRelativeLook) {
			return false;
		}
		if (!W1.j_2.a(this.dragOutput, otherObject.dragOutput)) {
			return false;
		}
		if (!W1.j_2.a(this.analogTuning, otherObject.analogTuning)) {
			return false;
		}
		if (Float.compare(this.relativeLookScale, otherObject.relativeLookScale) != 0) {
			return false;
		}
		if (Float.compare(this.heldLookScale, otherObject.heldLookScale) != 0) {
			return false;
		}
		if (Float.compare(this.heldMoveScale, otherObject.heldMoveScale) != 0) {
			return false;
		}
		if (this.moveWithDpadRing != otherObject.moveWithDpadRing) {
			return false;
		}
		if (!W1.j_2.a(this.secondaryBehavior, otherObject.secondaryBehavior)) {
			return false;
		}
		if (this.capturePriority != otherObject.capturePriority) {
			return false;
		}
		if (this.mappedLeftTrigger != otherObject.mappedLeftTrigger) {
			return false;
		}
		return this.mappedRightTrigger == otherObject.mappedRightTrigger;
	}

	/**
	 * Folds the same fields as equals into one int with the multiply-by-31 step, in the same
	 * order.
	 */
	@Override
	public final int hashCode() {
		// A null id, label, kind, controlType, action, tintStyle, dragOutput, analogTuning or
		// secondaryBehavior throws NullPointerException here or below; only the portrait fields
		// are null-checked.
		int result = this.id.hashCode();
		result = result * 31 + this.label.hashCode();
		result = result * 31 + this.kind.hashCode();
		// Float.hashCode hashes the float's bit pattern, so 0.0f and -0.0f hash differently,
		// matching Float.compare in equals.
		result = result * 31 + Float.hashCode(this.centerX);
		result = result * 31 + Float.hashCode(this.centerY);
		result = result * 31 + Float.hashCode(this.width);
		result = result * 31 + Float.hashCode(this.height);
		result = result * 31 + Integer.hashCode(this.buttonMask);
		result = result * 31 + Boolean.hashCode(this.round);
		result = result * 31 + this.controlType.hashCode();
		result = result * 31 + this.action.hashCode();
		result = result * 31 + Boolean.hashCode(this.labelUsesDefault);
		result = result * 31 + Boolean.hashCode(this.labelHidden);
		result = result * 31 + (this.portraitCenterX == null ? 0 : this.portraitCenterX.hashCode());
		result = result * 31 + (this.portraitCenterY == null ? 0 : this.portraitCenterY.hashCode());
		result = result * 31 + (this.portraitWidth == null ? 0 : this.portraitWidth.hashCode());
		result = result * 31 + (this.portraitHeight == null ? 0 : this.portraitHeight.hashCode());
		result = result * 31 + Float.hashCode(this.deadzone);
		result = result * 31 + Float.hashCode(this.activationRadius);
		result = result * 31 + Float.hashCode(this.visualOpacity);
		result = result * 31 + this.tintStyle.hashCode();
		result = result * 31 + Boolean.hashCode(this.holdWhileCaptured);
		result = result * 31 + Boolean.hashCode(this.enablesRelativeLook);
		result = result * 31 + this.dragOutput.hashCode();
		result = result * 31 + this.analogTuning.hashCode();
		result = result * 31 + Float.hashCode(this.relativeLookScale);
		result = result * 31 + Float.hashCode(this.heldLookScale);
		result = result * 31 + Float.hashCode(this.heldMoveScale);
		result = result * 31 + Boolean.hashCode(this.moveWithDpadRing);
		result = result * 31 + this.secondaryBehavior.hashCode();
		result = result * 31 + Integer.hashCode(this.capturePriority);
		result = result * 31 + Integer.hashCode(this.mappedLeftTrigger);
		result = result * 31 + Integer.hashCode(this.mappedRightTrigger);
		// Overflow while folding simply wraps, which is harmless for a hash.
		return result;
	}

	/**
	 * Lists every field as name=value in declaration order; StringBuilder prints null portrait
	 * values as "null".
	 */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("TouchControl(id=");
		builder.append(this.id);
		builder.append(", label=");
		builder.append(this.label);
		builder.append(", kind=");
		builder.append(this.kind);
		builder.append(", centerX=");
		builder.append(this.centerX);
		builder.append(", centerY=");
		builder.append(this.centerY);
		builder.append(", width=");
		builder.append(this.width);
		builder.append(", height=");
		builder.append(this.height);
		builder.append(", buttonMask=");
		builder.append(this.buttonMask);
		builder.append(", round=");
		builder.append(this.round);
		builder.append(", controlType=");
		builder.append(this.controlType);
		builder.append(", action=");
		builder.append(this.action);
		builder.append(", labelUsesDefault=");
		builder.append(this.labelUsesDefault);
		builder.append(", labelHidden=");
		builder.append(this.labelHidden);
		builder.append(", portraitCenterX=");
		builder.append(this.portraitCenterX);
		builder.append(", portraitCenterY=");
		builder.append(this.portraitCenterY);
		builder.append(", portraitWidth=");
		builder.append(this.portraitWidth);
		builder.append(", portraitHeight=");
		builder.append(this.portraitHeight);
		builder.append(", deadzone=");
		builder.append(this.deadzone);
		builder.append(", activationRadius=");
		builder.append(this.activationRadius);
		builder.append(", visualOpacity=");
		builder.append(this.visualOpacity);
		builder.append(", tintStyle=");
		builder.append(this.tintStyle);
		builder.append(", holdWhileCaptured=");
		builder.append(this.holdWhileCaptured);
		builder.append(", enablesRelativeLook=");
		builder.append(this.enablesRelativeLook);
		builder.append(", dragOutput=");
		builder.append(this.dragOutput);
		builder.append(", analogTuning=");
		builder.append(this.analogTuning);
		builder.append(", relativeLookScale=");
		builder.append(this.relativeLookScale);
		builder.append(", heldLookScale=");
		builder.append(this.heldLookScale);
		builder.append(", heldMoveScale=");
		builder.append(this.heldMoveScale);
		builder.append(", moveWithDpadRing=");
		builder.append(this.moveWithDpadRing);
		builder.append(", secondaryBehavior=");
		builder.append(this.secondaryBehavior);
		builder.append(", capturePriority=");
		builder.append(this.capturePriority);
		builder.append(", mappedLeftTrigger=");
		builder.append(this.mappedLeftTrigger);
		builder.append(", mappedRightTrigger=");
		builder.append(this.mappedRightTrigger);
		builder.append(')');
		return builder.toString();
	}
}
