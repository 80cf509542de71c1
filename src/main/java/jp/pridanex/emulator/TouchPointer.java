/*
 * Immutable snapshot of one touch pointer bound to an on-screen control. It holds the current
 * position and pressure, an optional button-mask override, a role, a fixed anchor, the previous
 * position, two axis values and a pointsPerUnit scale. A new pointer comes from the masked
 * constructor, which fills in defaults. Each later update comes from copy, which keeps id,
 * controlId, role, anchor and pointsPerUnit and replaces the rest. equals covers all fourteen
 * fields and compares floats with Float.compare, so NaN equals NaN while 0.0f and -0.0f differ.
 */
package jp.pridanex.emulator;

public final class TouchPointer {
    public final int id;
    public final String controlId;
    public final float x;
    public final float y;
    public final float pressure;
    /**
     * Null means no override; the masked constructor forces null when bit 32 is set.
     */
    public final Integer buttonMaskOverride;
    public final TouchSource role;
    /**
     * Fixed at creation, because copy always carries the anchor over; bits 128 and 256 place it at
     * the starting x and y.
     */
    public final float anchorX;
    public final float anchorY;
    public final float previousX;
    public final float previousY;
    /**
     * The masked constructor always sets both axis values to 0; only copy or the full constructor
     * give them other values.
     */
    public final float axisX;
    public final float axisY;
    public final float pointsPerUnit;

    public TouchPointer(int id, String controlId, float x, float y, float pressure, Integer buttonMaskOverride, TouchSource role, float anchorX, float anchorY, float previousX, float previousY, float axisX, float axisY, float pointsPerUnit) {
        W1.j_2.e(controlId, "controlId");
        W1.j_2.e(role, "role");
        this.id = id;
        this.controlId = controlId;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.buttonMaskOverride = buttonMaskOverride;
        this.role = role;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.previousX = previousX;
        this.previousY = previousY;
        this.axisX = axisX;
        this.axisY = axisY;
        this.pointsPerUnit = pointsPerUnit;
    }

    /**
     * Each mask bit swaps an argument for a default: 32 clears the override, 64 forces role
     * Control, 128 and 256 put the anchor at x and y, 512 and 1024 put the previous position at x
     * and y, and 8192 sets pointsPerUnit to 1. Mask 10144 (32+128+256+512+1024+8192) with x 10 and
     * y 20 gives no override, anchor and previous position both (10, 20) and pointsPerUnit 1, and
     * keeps the passed role.
     */
    public TouchPointer(int id, String controlId, float x, float y, float pressure, Integer buttonMaskOverride, TouchSource role, float anchorX, float anchorY, float previousX, float previousY, float pointsPerUnit, int mask) {
        this(id, controlId, x, y, pressure, (mask & 32) != 0 ? null : buttonMaskOverride, (mask & 64) != 0 ? TouchSource.Control : role, (mask & 128) != 0 ? x : anchorX, (mask & 256) != 0 ? y : anchorY, (mask & 512) != 0 ? x : previousX, (mask & 1024) != 0 ? y : previousY, 0.0f, 0.0f, (mask & 8192) != 0 ? 1.0f : pointsPerUnit);
    }

    /**
     * Here a set bit keeps the old value, the reverse of the masked constructor: 4 keeps x, 8 y,
     * 16 pressure, 32 the override, 512 and 1024 the previous position, and 2048 and 4096 the axis
     * values. Mask 12 therefore keeps x and y and takes every other updatable field from the
     * arguments.
     */
    public static TouchPointer copy(TouchPointer touchPointer, float x, float y, float pressure, Integer buttonMaskOverride, float previousX, float previousY, float axisX, float axisY, int mask) {
        int id = touchPointer.id;
        String controlId = touchPointer.controlId;
        float newX = (mask & 4) != 0 ? touchPointer.x : x;
        float newY = (mask & 8) != 0 ? touchPointer.y : y;
        float newPressure = (mask & 16) != 0 ? touchPointer.pressure : pressure;
        Integer newButtonMask = (mask & 32) != 0 ? touchPointer.buttonMaskOverride : buttonMaskOverride;
        TouchSource role = touchPointer.role;
        float anchorX = touchPointer.anchorX;
        float anchorY = touchPointer.anchorY;
        float newPreviousX = (mask & 512) != 0 ? touchPointer.previousX : previousX;
        float newPreviousY = (mask & 1024) != 0 ? touchPointer.previousY : previousY;
        float newAxisX = (mask & 2048) != 0 ? touchPointer.axisX : axisX;
        float newAxisY = (mask & 4096) != 0 ? touchPointer.axisY : axisY;
        float pointsPerUnit = touchPointer.pointsPerUnit;
        touchPointer.getClass();
        W1.j_2.e(controlId, "controlId");
        W1.j_2.e(role, "role");
        return new TouchPointer(id, controlId, newX, newY, newPressure, newButtonMask, role, anchorX, anchorY, newPreviousX, newPreviousY, newAxisX, newAxisY, pointsPerUnit);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchPointer)) {
            return false;
        }
        TouchPointer touchPointer = (TouchPointer) obj;
        if (this.id != touchPointer.id) {
            return false;
        }
        if (!W1.j_2.a(this.controlId, touchPointer.controlId)) {
            return false;
        }
        if (Float.compare(this.x, touchPointer.x) != 0) {
            return false;
        }
        if (Float.compare(this.y, touchPointer.y) != 0) {
            return false;
        }
        if (Float.compare(this.pressure, touchPointer.pressure) != 0) {
            return false;
        }
        if (!W1.j_2.a(this.buttonMaskOverride, touchPointer.buttonMaskOverride)) {
            return false;
        }
        if (this.role != touchPointer.role) {
            return false;
        }
        if (Float.compare(this.anchorX, touchPointer.anchorX) != 0) {
            return false;
        }
        if (Float.compare(this.anchorY, touchPointer.anchorY) != 0) {
            return false;
        }
        if (Float.compare(this.previousX, touchPointer.previousX) != 0) {
            return false;
        }
        if (Float.compare(this.previousY, touchPointer.previousY) != 0) {
            return false;
        }
        if (Float.compare(this.axisX, touchPointer.axisX) != 0) {
            return false;
        }
        if (Float.compare(this.axisY, touchPointer.axisY) != 0) {
            return false;
        }
        return Float.compare(this.pointsPerUnit, touchPointer.pointsPerUnit) == 0;
    }

    public final int hashCode() {
        // Folds the fields in the same order that equals checks them, with a null override adding
        // 0 and the pointsPerUnit hash added last; any field added to equals must be added here
        // too.
        int combine = D.s_2.d(D.s_2.d(D.s_2.d(u2.b_2.b(Integer.hashCode(this.id) * 31, 31, this.controlId), this.x, 31), this.y, 31), this.pressure, 31);
        Integer num = this.buttonMaskOverride;
        return Float.hashCode(this.pointsPerUnit) + D.s_2.d(D.s_2.d(D.s_2.d(D.s_2.d(D.s_2.d(D.s_2.d((this.role.hashCode() + ((combine + (num == null ? 0 : num.hashCode())) * 31)) * 31, this.anchorX, 31), this.anchorY, 31), this.previousX, 31), this.previousY, 31), this.axisX, 31), this.axisY, 31);
    }

    public final String toString() {
        // Lists all fourteen fields in declaration order inside "TouchPointer(...)".
        StringBuilder sb = new StringBuilder("TouchPointer(id=");
        sb.append(this.id);
        sb.append(", controlId=");
        sb.append(this.controlId);
        sb.append(", x=");
        sb.append(this.x);
        sb.append(", y=");
        sb.append(this.y);
        sb.append(", pressure=");
        sb.append(this.pressure);
        sb.append(", buttonMaskOverride=");
        sb.append(this.buttonMaskOverride);
        sb.append(", role=");
        sb.append(this.role);
        sb.append(", anchorX=");
        sb.append(this.anchorX);
        sb.append(", anchorY=");
        sb.append(this.anchorY);
        sb.append(", previousX=");
        sb.append(this.previousX);
        sb.append(", previousY=");
        sb.append(this.previousY);
        sb.append(", axisX=");
        sb.append(this.axisX);
        sb.append(", axisY=");
        sb.append(this.axisY);
        sb.append(", pointsPerUnit=");
        return D.s_2.n(sb, this.pointsPerUnit, ')');
    }
}
