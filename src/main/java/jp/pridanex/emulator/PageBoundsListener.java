/*
 * Keeps native code told where the overlay's body sits over the surface view. The listener runs
 * before each frame and first asks the host to lay out the overlay. It then measures both views on
 * screen and expresses the body's edges as fractions of the surface size. The native call is made
 * only when those four fractions differ from the copy the host keeps in pageBoundsSent.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.Arrays;

/**
 * Before each draw, reports the overlay body's bounds, as fractions of the surface view,
 * to native code whenever they changed.
 */
public final class PageBoundsListener implements ViewTreeObserver.OnPreDrawListener {
    public final StatusCheck host;
    public final FrameLayout content;
    public PageBoundsListener(StatusCheck host, FrameLayout content) {
        this.host = host;
        this.content = content;
    }
    /**
     * Always returns true so the frame is never cancelled. Each early return skips the report
     * until the content frame, surface and body all have a size.
     */
    @Override public final boolean onPreDraw() {
        StatusCheck h = host;
        FrameLayout tc = content;
        if (tc.getWidth() <= 0 || tc.getHeight() <= 0) return true;
        h.layoutOverlay();
        android.view.View surface = h.surfaceView;
        if (surface.getWidth() <= 0 || surface.getHeight() <= 0) return true;
        SidebarLayout ov = h.overlay;
        if (ov.bodyLayout.getHeight() <= 0) return true;
        int[] srcLoc = new int[2]; surface.getLocationOnScreen(srcLoc);
        int[] dstLoc = new int[2]; ov.bodyLayout.getLocationOnScreen(dstLoc);
        // For a surface at (0,100) sized 1000x500 and a body at (250,150) sized 200x300, the
        // fractions are l 0.25, t 0.1, r 0.45 and b 0.7.
        float l = (dstLoc[0] - srcLoc[0]) / (float) surface.getWidth();
        float t = (dstLoc[1] - srcLoc[1]) / (float) surface.getHeight();
        float r = (dstLoc[0] - srcLoc[0] + ov.bodyLayout.getWidth()) / (float) surface.getWidth();
        float b = (dstLoc[1] - srcLoc[1] + ov.bodyLayout.getHeight()) / (float) surface.getHeight();
        float[] current = h.bounds;
        float[] next = new float[]{l, t, r, b};
        // The host's array is updated in place, so it must hold four floats. Matching bounds cause
        // no native call.
        if (!java.util.Arrays.equals(next, current)) {
            System.arraycopy(next, 0, current, 0, 4);
            WindowedAppActivity.nativePageBounds(next[0], next[1], next[2], next[3]);
        }
        return true;
    }
}
