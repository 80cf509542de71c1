/*
 * Models a circular arc of radius 1.835 × unitSize whose centre sits one radius to the right of a
 * left edge, and maps heights to x positions on it. curveX does the geometry, and the other two
 * methods sample it at evenly spaced heights to build and stroke a polyline.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import bounds.ClampUtils;
import numbers.FailureWrapper;

/** Circular arc geometry for laying out drawing along a curved edge. */
public final class BladeCurve {
    public final float unitSize;
    public final float skew;
    public final float halfUnit;
    public final float radius;
    public final float centerX;

    public BladeCurve(float left, float unitSize, float skew) {
        this.unitSize = unitSize;
        this.skew = skew;
        halfUnit = unitSize * 0.5f;
        radius = unitSize * 1.835f;
        // At the arc's middle height, curveX returns left plus extraSpace × skew, because it
        // subtracts the full usable radius from this centre.
        centerX = left + radius;
    }

    /** Approximates the arc from startY to endY with at least two line segments. */
    public void appendCurve(Path path, float extraSpace, float startY, float endY) {
        float deltaY = endY - startY;
        // One segment per unitSize/72 of height, and never fewer than two. For example, unitSize
        // 720 and a span of 100 give 100 / 10 = 10 segments. A zero span still emits two segments
        // that end at the same point.
        int segments = Math.max(2, FailureWrapper.roundToInt(Math.abs(deltaY) / (unitSize / 72f)));
        for (int index = 1; index <= segments; index++) {
            float y = (float) index / segments * deltaY + startY;
            path.lineTo(curveX(extraSpace, y), y);
        }
    }

    public void drawCurve(Canvas canvas, Paint paint, float extraSpace, float startY, float endY) {
        Path path = new Path();
        // appendCurve only adds lineTo calls, so the path must first be moved onto the curve at
        // startY.
        path.moveTo(curveX(extraSpace, startY), startY);
        appendCurve(path, extraSpace, startY, endY);
        canvas.drawPath(path, paint);
    }

    /** X position on the arc at height y, moved inwards by extraSpace scaled with skew. */
    public float curveX(float extraSpace, float y) {
        float usableRadius = radius - (extraSpace * skew);
        // The arc's middle lies at y = halfUnit. Clamping keeps the square-root argument
        // non-negative, so heights beyond the circle collapse onto centerX instead of producing
        // NaN.
        float clampedY = ClampUtils.clamp(y - halfUnit, -usableRadius, usableRadius);
        return centerX - (float) Math.sqrt((usableRadius * usableRadius) - (clampedY * clampedY));
    }
}
