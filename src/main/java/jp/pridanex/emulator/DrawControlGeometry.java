/*
 * Immutable record of how one touch control is drawn: the control, its centre, scale units,
 * radius, two rectangles and text size. Equality and hashing cover every field, so two records
 * match only when all drawing inputs are identical.
 */
package jp.pridanex.emulator;

import android.graphics.RectF;

import java.util.Objects;

public final class DrawControlGeometry {
    public final TouchControl control;
    public final float cx;
    public final float cy;
    public final float units;
    public final float radius;
    public final RectF rect;
    public final RectF frame;
    public final float textSize;

    public DrawControlGeometry(TouchControl control, float cx, float cy, float units, float radius, RectF rect, RectF frame, float textSize) {
        this.control = control;
        this.cx = cx;
        this.cy = cy;
        this.units = units;
        this.radius = radius;
        this.rect = rect;
        this.frame = frame;
        this.textSize = textSize;
    }

    @Override
    public String toString() {
        return "DrawControlGeometry(control=" + this.control + ", cx=" + this.cx + ", cy=" + this.cy + ", units=" + this.units + ", radius=" + this.radius + ", rect=" + this.rect + ", frame=" + this.frame + ", textSize=" + this.textSize + ")";
    }

    /**
     * Only rect is null-checked here; control and frame are dereferenced directly, so hashing
     * requires both to be non-null.
     */
    @Override
    public int hashCode() {
        int i = Float.hashCode(this.cx);
        int i2 = Float.hashCode(this.cy);
        int i3 = Float.hashCode(this.units);
        int i4 = Float.hashCode(this.radius);
        RectF rectF = this.rect;
        return Float.hashCode(this.textSize) + ((this.frame.hashCode() + ((((((((((this.control.hashCode() * 31) + i) * 31) + i2) * 31) + i3) * 31) + i4) * 31) + (rectF == null ? 0 : rectF.hashCode())) * 31) * 31);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DrawControlGeometry)) return false;
        DrawControlGeometry geometry = (DrawControlGeometry)other;
        if (!Objects.equals(this.control, geometry.control)) return false;
        // Float.compare treats NaN as equal to NaN and treats 0.0f as different from -0.0f, unlike
        // the == operator.
        if (Float.compare(this.cx, geometry.cx) != 0) return false;
        if (Float.compare(this.cy, geometry.cy) != 0) return false;
        if (Float.compare(this.units, geometry.units) != 0) return false;
        if (Float.compare(this.radius, geometry.radius) != 0) return false;
        // rect and frame compare through Objects.equals, so RectF value equality decides, and a
        // null rect matches only another null rect.
        if (!Objects.equals(this.rect, geometry.rect)) return false;
        if (!Objects.equals(this.frame, geometry.frame)) return false;
        return Float.compare(this.textSize, geometry.textSize) == 0;
    }
}
