/*
 * A FrameLayout that runs an action (posted, so after the current layout pass) whenever its size
 * changes; the library posts its relayout this way. The action may be null.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.widget.FrameLayout;

public final class ContainerLayout extends FrameLayout {
    public final Runnable onResize;

    public ContainerLayout(Context context, Runnable onResize) {
        super(context);
        this.onResize = onResize;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (onResize != null && (width != oldWidth || height != oldHeight)) {
            removeCallbacks(onResize);
            post(onResize);
        }
    }
}
