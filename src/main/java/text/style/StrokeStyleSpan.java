/*
 * Adjusts a TextPaint according to the held style object. A style equal to ResultPoster.INSTANCE
 * switches the paint to filling, a ListenerPair switches it to stroking with its numeric settings,
 * and any other style leaves the paint unchanged.
 */
package text.style;

import internals.Intrinsics;

import drawstyle.ListenerPair;
import drawstyle.ResultPoster;
import drawstyle.TitleClickAction;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * A text span that paints text either filled or stroked, depending on the given style.
 * A stroke style sets width, miter, join and cap on the paint.
 */
public final class StrokeStyleSpan extends CharacterStyle implements UpdateAppearance {
    public final TitleClickAction style;

    public StrokeStyleSpan(TitleClickAction style) {
        this.style = style;
    }

    @Override
    public final void updateDrawState (TextPaint textPaint) {
        // A null paint is ignored rather than causing a failure.
        if (textPaint != null) {
            if (Intrinsics.areEqual(this.style, ResultPoster.INSTANCE)) {
                // Only the paint style changes; stroke width, miter, join, cap and path effect
                // left by earlier spans stay as they were.
                textPaint.setStyle(Paint.Style.FILL);
            } else {
                if (this.style instanceof ListenerPair) {
                    textPaint.setStyle(Paint.Style.STROKE);
                    ListenerPair stroke = (ListenerPair)this.style;
                    textPaint.setStrokeWidth(stroke.width);
                    textPaint.setStrokeMiter(stroke.miter);
                    Paint.Join join;
                    // Join codes map 0 to MITER, 1 to ROUND and 2 to BEVEL, and any other code,
                    // for example 5, falls back to MITER.
                    switch (stroke.join) {
                        case 0:
                            join = Paint.Join.MITER;
                            break;
                        case 1:
                            join = Paint.Join.ROUND;
                            break;
                        case 2:
                            join = Paint.Join.BEVEL;
                            break;
                        default:
                            join = Paint.Join.MITER;
                    }

                    textPaint.setStrokeJoin(join);
                    Paint.Cap cap;
                    // Cap codes follow the same scheme: 0 is BUTT, 1 is ROUND, 2 is SQUARE, and
                    // any other value is BUTT.
                    switch (stroke.cap) {
                        case 0:
                            cap = Paint.Cap.BUTT;
                            break;
                        case 1:
                            cap = Paint.Cap.ROUND;
                            break;
                        case 2:
                            cap = Paint.Cap.SQUARE;
                            break;
                        default:
                            cap = Paint.Cap.BUTT;
                    }

                    textPaint.setStrokeCap(cap);
                    // Clearing the path effect drops any effect set earlier on this paint, such as
                    // dashing, so the stroke uses none.
                    textPaint.setPathEffect(null);
                }

            }
        }
    }

}
