/*
 * Runnable posted to a view after it took focus (kind 0): once layout has settled, asks the
 * view's parents to bring the whole view on screen, so a focused row is never left half hidden.
 */
package app.animation;

import android.graphics.Rect;
import android.view.View;

public final class ViewTask implements Runnable {
    public final int kind;
    public final View view;

    public ViewTask(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), false);
    }
}
