/*
 * A focusable text button that shows three states through a rounded left-to-right gradient:
 * focused, selected or plain. Its own focus listener calls refreshBackground on every focus
 * change. Code that changes selected must call refreshBackground itself, because nothing else
 * redraws on that field.
 */
package app.animation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import numbers.FailureWrapper;

/** Focusable label with rounded selected and focus backgrounds. */
public final class FocusableButton extends TextView {
    /**
     * Read only by refreshBackground, where focus takes precedence over it.
     */
    public boolean selected;
    public final float density;

    public FocusableButton(Context context, String label) {
        super(context);
        this.density = getResources().getDisplayMetrics().density;
        setText(label);
        setContentDescription(label);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp padding is rounded to whole pixels, for example 13 × 2.0 = 26 px on the left.
        setPadding(
                FailureWrapper.roundToInt(13 * density),
                0,
                FailureWrapper.roundToInt(8 * density),
                0
        );
        setTextColor(0xff202526);
        setTextSize(16f);
        setTypeface(Typeface.DEFAULT_BOLD);
        setIncludeFontPadding(false);
        setClickable(true);
        setFocusable(true);
        setOnFocusChangeListener(new FocusChangeHandler(this, 0));
        refreshBackground();
    }

    public final void refreshBackground() {
        boolean focused = hasFocus();
        // A new drawable is built on every call. The plain state uses fully transparent colours,
        // so whatever lies behind shows through.
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                focused
                        ? new int[] {0xff79cd4f, 0xffd7f5c8}
                        : selected
                                ? new int[] {0xffb9e7a5, 0xfff0f5ed}
                                : new int[] {0x00ffffff, 0x00ffffff}
        );
        background.setCornerRadius(5f * density);
        // Only the focused and selected states get a border. Its width is one dp rounded to whole
        // pixels, for example 3 px at density 2.625.
        if (focused || selected) {
            background.setStroke(
                    FailureWrapper.roundToInt(density),
                    focused ? 0xff438a2d : 0xff8eb87d
            );
        }
        setBackground(background);
    }
}
