/*
 * Limits for dragging a group of controls in the touch-layout editor (ControlPadView), in content
 * fractions (0 = left or top edge, 1 = right or bottom edge). createBounds gives the range of
 * deltas that keeps the group's outer edges inside the content; a group wider than the content
 * falls back to keeping its centres inside. The range always contains 0, so a group that already
 * sticks out is never pushed on touch down and may only move back in. resolveSnap pulls a centre
 * onto the nearest snap target within SNAP_DISTANCE.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class ClampBounds {
    /** Snap reach in content fractions; below half the 0.05 grid step, so free placement stays possible. */
    public static final float SNAP_DISTANCE = 0.012F;

    private ClampBounds() {
    }

    public static TranslationBounds createBounds(float edgeMin, float edgeMax, float centerMin, float centerMax) {
        float minimum = -edgeMin;
        float maximum = 1.0F - edgeMax;
        if (minimum > maximum) {
            minimum = -centerMin;
            maximum = 1.0F - centerMax;
        }
        return new TranslationBounds(Math.min(minimum, 0.0F), Math.max(maximum, 0.0F));
    }

    public static TouchSnapResult resolveSnap(float value, List targets) {
        float best = value;
        float bestDistance = SNAP_DISTANCE;
        boolean snapped = false;
        for (Object target : targets) {
            float candidate = ((Number) target).floatValue();
            float distance = Math.abs(candidate - value);
            if (distance <= bestDistance) {
                best = candidate;
                bestDistance = distance;
                snapped = true;
            }
        }
        return new TouchSnapResult(best, snapped);
    }
}
