/*
 * Draws a short vertical label along a curved edge, with a round badge of four arc markers above
 * it, all placed by a BladeCurve built from the view height. The curve's left edge is shifted by
 * pairIndex minus carouselPosition pixels. filledDots is a bit mask read on each draw, so anything
 * that changes it must invalidate the view; the focus listener also invalidates the view.
 */
package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import bounds.ClampUtils;
import numbers.FailureWrapper;
import text.StringHelper;

import java.util.Locale;

/** Label drawn along a curved edge, with four arc markers filled from a bit mask. */
public final class PinIndicatorView extends View {
    /**
     * Start angles in degrees, clockwise from the positive x axis as Canvas.drawArc measures them.
     * Each marker sweeps 72 degrees, leaving 18-degree gaps, for example 189 + 72 = 261 and the
     * next marker starts at 279.
     */
    public static final float[] SWEEP_ANGLES = {189f, 279f, 99f, 9f};

    public final String label;
    public int filledDots;
    public final float density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float offset;

    public PinIndicatorView(Context context, String label, int pairIndex, int carouselPosition) {
        super(context);
        this.label = label;
        this.density = getResources().getDisplayMetrics().density;
        // A whole-number pixel shift applied to the curve's left edge.
        this.offset = (float)(pairIndex - carouselPosition);
        setOnFocusChangeListener(new FocusChangeHandler(this, 1));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until layout has given the view a height.
        if (this.getHeight() <= 0) {
            return;
        }
        // Despite its name, paneWidth is used as the badge centre's y coordinate: 10.5% of the
        // height, clamped to 31–50 dp. For example, 600 px at density 2 gives 63, inside the range
        // 62–100.
        float paneWidth = (float)getHeight() * 0.105f;
        paneWidth = ClampUtils.clamp(paneWidth, 31f * density, 50f * density);
        // unitSize is the view height, so the arc's middle lies at half height. skew is density,
        // so the extraSpace arguments below are in dp.
        BladeCurve curveGeometry = new BladeCurve(offset, getHeight(), density);
        float railX = curveGeometry.curveX(4.5f, paneWidth);
        float endX = curveGeometry.curveX(44f, paneWidth);
        // The badge centre sits halfway between the curve pushed 4.5 dp and 44 dp inward at the
        // badge's height.
        float bulletX = (endX + railX) * 0.5f;
        float outerRadius = 11f * density;
        RectF bulletBounds = new RectF(
                bulletX - outerRadius,
                paneWidth - outerRadius,
                bulletX + outerRadius,
                paneWidth + outerRadius
        );
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Marker n is drawn as filled when bit n of filledDots is set.
        int marker = 0;
        for (float sweepStart : SWEEP_ANGLES) {
            if ((filledDots & (1 << marker++)) != 0) {
                // A filled marker is stroked three times with narrowing widths: two translucent
                // green glows, then a solid core drawn after the branch.
                paint.setStrokeWidth(5.8f * density);
                paint.setColor(0x285be866);
                canvas.drawArc(bulletBounds, sweepStart, 72f, false, paint);
                paint.setStrokeWidth(4.5f * density);
                paint.setColor(0x7854d95e);
                canvas.drawArc(bulletBounds, sweepStart, 72f, false, paint);
                paint.setStrokeWidth(3.1f * density);
                paint.setColor(0xff6bea70);
            } else {
                // An empty marker gets one faint white halo before its near-white core.
                paint.setStrokeWidth(4.2f * density);
                paint.setColor(0x38ffffff);
                canvas.drawArc(bulletBounds, sweepStart, 72f, false, paint);
                paint.setStrokeWidth(3.1f * density);
                paint.setColor(0xfff7f9f7);
            }
            // Draws the core with whatever width and colour the branch left in the paint.
            canvas.drawArc(bulletBounds, sweepStart, 72f, false, paint);
        }

        // Text must be filled with butt caps, so the stroke settings from the markers are undone
        // here.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.BUTT);
        // Upper-cased label without whitespace, shortened before drawing.
        String upperLabel = label.toUpperCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < upperLabel.length(); index++) {
            char ch = upperLabel.charAt(index);
            if (!FailureWrapper.isWhitespace(ch)) {
                builder.append(ch);
            }
        }
        String compact = builder.toString();
        String displayed = StringHelper.fitTo(6, compact);
        // The first glyph goes at 22.5% of the height, but at least 32 dp below the badge centre,
        // so it clears the 11 dp badge.
        float firstLabelY = getHeight() * 0.225f;
        float minimumLabelY = paneWidth + 32f * density;
        if (firstLabelY < minimumLabelY) {
            firstLabelY = minimumLabelY;
        }
        // Glyph spacing is 5.2% of the height, kept within 20–27 dp.
        float labelStep = ClampUtils.clamp(getHeight() * 0.052f, 20f * density, 27f * density);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(15f * density);
        paint.setColor(0xff252b2d);
        for (int index = 0; index < displayed.length(); index++) {
            char glyph = displayed.charAt(index);
            float glyphY = firstLabelY + labelStep * index;
            float leftEdge = curveGeometry.curveX(4.5f, glyphY);
            float rightEdge = curveGeometry.curveX(44f, glyphY);
            // Each glyph is centred between the curve offsets 4.5 dp and 44 dp at its own height,
            // so the column bends with the arc.
            float glyphX = (rightEdge + leftEdge) * 0.5f;
            float labelSkewX = curveGeometry.skew * 22f;
            float labelSkewR = curveGeometry.radius - labelSkewX;
            float diff = glyphY - curveGeometry.halfUnit;
            float labelDiffSquared = diff * diff;
            // The slope of a circle of radius R − 22 dp at distance diff from its middle is diff /
            // sqrt(R² − diff²), and the atan of that slope gives the tilt angle. Glyphs above the
            // middle tilt opposite to those below.
            float skewedDiffSquared = labelSkewR * labelSkewR - labelDiffSquared;
            // A floor of 1 avoids dividing by zero or taking the root of a negative number when
            // |diff| reaches the reduced radius.
            if (skewedDiffSquared < 1f)
                skewedDiffSquared = 1f;
            // Tilt each glyph to follow the curve, limited to +/-7 degrees.
            float rotation = (float)Math.toDegrees(
                    (float)Math.atan(diff / (float)Math.sqrt(skewedDiffSquared))
            );
            rotation = ClampUtils.clamp(rotation, -7f, 7f);
            // save and restore confine the rotation to this one glyph.
            canvas.save();
            canvas.rotate(rotation, glyphX, glyphY);
            canvas.drawText(String.valueOf(glyph), glyphX, glyphY, paint);
            canvas.restore();
        }
    }
}
