/*
 * Scores one candidate focus point, given by its index, for a directional move from origin. It
 * returns the index with a score and an off-axis distance, or null when the point is not ahead of
 * origin or is too far off the axis.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;

public final class SnapCandidateFunction implements V1.c_2 {
    public final ArrayList<KeyboardFocusPoint> points;
    public final KeyboardFocusPoint origin;
    public final int direction;
    public final int scale;

    public SnapCandidateFunction(ArrayList<KeyboardFocusPoint> points, KeyboardFocusPoint origin, int direction, int scale) {
        this.points = points;
        this.origin = origin;
        this.direction = direction;
        this.scale = scale;
    }

    @Override
    public final Object g(Object obj) {
        Integer index = (Integer) obj;
        int iIntValue = index;
        KeyboardFocusPoint candidate = this.points.get(iIntValue);
        KeyboardFocusPoint keyboardFocusPoint = this.origin;
        float dx = candidate.column - keyboardFocusPoint.column;
        float dy = candidate.row - keyboardFocusPoint.row;
        int i = this.direction;
        // A nonzero direction means a horizontal move signed by direction; zero means a vertical
        // move signed by scale. For example, with direction 1, dx 3 and dy 1, along is 3 and
        // across is 1, giving a score of 4*1+3=7.
        float along = i != 0 ? i * dx : this.scale * dy;
        // Points on origin or behind it along the axis give null.
        if (!(along <= 0.0f)) {
            float across = i != 0 ? Math.abs(dy) : Math.abs(dx);
            // Skip candidates that lie too far off the movement axis.
            if (!(across > 2.0f * along + 0.01f)) {
                return new I1.m_2(index, 4.0f * across + along, across);
            }
        }
        return null;
    }
}
