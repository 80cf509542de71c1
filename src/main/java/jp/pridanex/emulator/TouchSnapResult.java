/*
 * Immutable pair of a float value and a snapped flag, with equality and hashing based on both
 * fields.
 */
package jp.pridanex.emulator;

public final class TouchSnapResult {
    public final float value;
    public final boolean snapped;

    public TouchSnapResult(float value, boolean snapped) {
        this.value = value;
        this.snapped = snapped;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TouchSnapResult)) {
            return false;
        }
        TouchSnapResult that = (TouchSnapResult)other;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, which
        // matches Float.hashCode.
        return Float.compare(this.value, that.value) == 0 && this.snapped == that.snapped;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(this.value);
        // Combines the two field hashes with the usual 31 multiplier.
        return Boolean.hashCode(this.snapped) + (result * 31);
    }

    @Override
    public final String toString() {
        return "TouchLayoutSnapResult(value=" + this.value + ", snapped=" + this.snapped + ")";
    }
}
