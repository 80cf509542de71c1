/*
 * One focusable view found by ComponentHelper's focus walk, with its bounds on screen; the walk
 * picks the topmost, then leftmost, target.
 */
package app.animation;

import android.view.View;

public final class FocusTarget {
    public final View view;
    public final FocusBounds bounds;

    public FocusTarget(View view, FocusBounds bounds) {
        this.view = view;
        this.bounds = bounds;
    }
}
