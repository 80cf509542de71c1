/*
 * Holds one immutable set of tuning values for a touch analog control, with value-based equality
 * so that two tunings with the same settings compare and hash alike. The constructor stores its
 * arguments as given and checks no ranges. LayoutCodec.validateAnalogTuning checks the matching
 * analog_tuning keys while they are still layout text.
 */
package jp.pridanex.emulator;

public final class TouchAnalogTuning {
	public final float deadzone;
	public final float activationRadius;
	public final float horizontalScale;
	public final float verticalScale;
	public final float diagonalScale;
	public final float responseCurve;
	public final float accelerationScale;
	public final float smoothing;
	public final float maxOutput;
	public final boolean invertX;
	public final boolean invertY;

	/**
	 * The defaults are a neutral tuning: no deadzone, full activation radius, unit horizontal,
	 * vertical and diagonal scale, and a response curve of 1. They also set no acceleration or
	 * smoothing, full output and no axis inversion.
	 */
	public TouchAnalogTuning() {
		this(0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, false, false);
	}

	public TouchAnalogTuning(float deadzone, float activationRadius, float horizontalScale, float verticalScale, float diagonalScale, float responseCurve, float accelerationScale, float smoothing, float maxOutput, boolean invertX, boolean invertY) {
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
	}

	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TouchAnalogTuning)) {
			return false;
		}
		TouchAnalogTuning other = (TouchAnalogTuning) o;
		float f = other.deadzone;
		// Float.compare is used instead of == so that NaN equals NaN and 0.0 stays apart from
		// -0.0. This matches Float.hashCode below, so equal objects always get equal hashes.
		if (Float.compare(this.deadzone, f) != 0) {
			return false;
		}
		if (Float.compare(activationRadius, other.activationRadius) != 0) {
			return false;
		}
		if (Float.compare(horizontalScale, other.horizontalScale) != 0) {
			return false;
		}
		if (Float.compare(verticalScale, other.verticalScale) != 0) {
			return false;
		}
		if (Float.compare(diagonalScale, other.diagonalScale) != 0) {
			return false;
		}
		if (Float.compare(responseCurve, other.responseCurve) != 0) {
			return false;
		}
		if (Float.compare(accelerationScale, other.accelerationScale) != 0) {
			return false;
		}
		if (Float.compare(smoothing, other.smoothing) != 0) {
			return false;
		}
		if (Float.compare(maxOutput, other.maxOutput) != 0) {
			return false;
		}
		if (invertX != other.invertX) {
			return false;
		}
		return invertY == other.invertY;
	}

	public final int hashCode() {
		// Folds every field compared in equals, in the same declaration order, with the usual
		// multiplier 31. A field added to equals must also be added here, or equal tunings could
		// hash differently.
		int result = Float.hashCode(deadzone);
		result = (result * 31) + Float.hashCode(activationRadius);
		result = (result * 31) + Float.hashCode(horizontalScale);
		result = (result * 31) + Float.hashCode(verticalScale);
		result = (result * 31) + Float.hashCode(diagonalScale);
		result = (result * 31) + Float.hashCode(responseCurve);
		result = (result * 31) + Float.hashCode(accelerationScale);
		result = (result * 31) + Float.hashCode(smoothing);
		result = (result * 31) + Float.hashCode(maxOutput);
		result = (result * 31) + Boolean.hashCode(invertX);
		result = (result * 31) + Boolean.hashCode(invertY);
		return result;
	}

	public final String toString() {
		return "TouchAnalogTuning(deadzone=" + deadzone + ", activationRadius=" + activationRadius + ", horizontalScale=" + horizontalScale + ", verticalScale=" + verticalScale + ", diagonalScale=" + diagonalScale + ", responseCurve=" + responseCurve + ", accelerationScale=" + accelerationScale + ", smoothing=" + smoothing + ", maxOutput=" + maxOutput + ", invertX=" + invertX + ", invertY=" + invertY + ")";
	}
}
