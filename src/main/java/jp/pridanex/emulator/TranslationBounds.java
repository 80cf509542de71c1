/*
 * Immutable pair of float limits for a translation, with value equality and a clamp helper.
 */
package jp.pridanex.emulator;

public final class TranslationBounds {
    public final float minimum;
    public final float maximum;

    public TranslationBounds(float f, float f2) {
        this.minimum = f;
        this.maximum = f2;
    }

    /**
     * Math.abs(f) <= Float.MAX_VALUE is false for NaN and for either infinity, so those inputs
     * return 0; finite values go with both bounds to v2.c_2.m.
     */
    public final float clamp(float f) {
        return Math.abs(f) <= Float.MAX_VALUE ? v2.c_2.m(f, this.minimum, this.maximum) : 0.0f;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TranslationBounds)) {
            return false;
        }
        TranslationBounds translationBounds = (TranslationBounds)object;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Float.compare(this.minimum, translationBounds.minimum) != 0) {
            return false;
        }
        return Float.compare(this.maximum, translationBounds.maximum) == 0;
    }

    /**
     * Float.hashCode matches Float.compare's notion of equality, so equal bounds always hash
     * alike.
     */
    public final int hashCode() {
        int n = Float.hashCode((float)this.minimum);
        int n2 = Float.hashCode((float)this.maximum);
        return n * 31 + n2;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("TranslationBounds(minimum=");
        stringBuilder.append(this.minimum);
        stringBuilder.append(", maximum=");
        stringBuilder.append(this.maximum);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
