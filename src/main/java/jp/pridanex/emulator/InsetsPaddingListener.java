/*
 * Applies window insets as padding on a content frame. The frame is padded only when the values
 * change, and an optional callback is then posted to the frame. The insets returned are reduced by
 * the same amounts.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/** Pads the frame by the window insets (the left inset on both sides) and consumes them. */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final ContentFrame frame;
    public final ActionRunner callback;
    public final Context context;
    public InsetsPaddingListener(ContentFrame frame, Context context, ActionRunner callback) {
        this.frame = frame;
        this.context = context;
        this.callback = callback;
    }
    @Override public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        ContentFrame frame = this.frame;
        Insets bars = ContentFrame.computeInsets(context, insets);
        // With insets of left 48, top 24 and bottom 0, the padding becomes (48, 24, 48, 0); the
        // right bar inset is not used.
        int left = bars.left, top = bars.top, right = left, bottom = bars.bottom;
        // Only re-pad and run the callback when the padding actually changes.
        if (frame.getPaddingLeft() != left || frame.getPaddingRight() != right
                || frame.getPaddingTop() != top || frame.getPaddingBottom() != bottom) {
            frame.setPadding(left, top, right, bottom);
            ActionRunner callback = this.callback;
            // Posting runs the callback on a later pass of the frame's message queue, after this
            // inset dispatch ends.
            if (callback != null) frame.post(callback);
        }
        // Returning the insets reduced by the padding keeps child views from applying the same
        // space again.
        return insets.inset(left, top, right, bottom);
    }
}
