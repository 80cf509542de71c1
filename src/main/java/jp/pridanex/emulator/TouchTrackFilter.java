/*
 * Picks the held gesture tracks of the gamepad overlay that are stale at now: their pointer has
 * been lifted, so its id is not among the active pointer ids. Each stale track of a control still
 * in the layout leaves its release in the frame builder: recentReleases gets a TapEvent at the
 * last position (forward when the press ended in a forward flick), which pairs with the next press
 * of the control for the double-tap gestures; and a plain button press that lasted less than
 * MIN_PRESS_MS and fired no gesture becomes a PendingPress until startTime + MIN_PRESS_MS, so a
 * quick tap still reaches the emulator's input poll.
 */
package jp.pridanex.emulator;

import java.util.Map;
import java.util.Set;

public final class TouchTrackFilter implements V1.c_2 {
    public static final long MIN_PRESS_MS = 50L;
    public final Set activeIds;
    public final Map controlsById;
    public final SqlTextBuilder.FrameBuilder builder;
    public final long now;

    public TouchTrackFilter(Set activeIds, Map controlsById, Object builder, long now) {
        this.activeIds = activeIds;
        this.controlsById = controlsById;
        this.builder = (SqlTextBuilder.FrameBuilder) builder;
        this.now = now;
    }

    @Override
    public final Object g(Object item) {
        Map.Entry entry = (Map.Entry) item;
        if (activeIds.contains(entry.getKey())) {
            return false;
        }
        ScrollState track = (ScrollState) entry.getValue();
        TouchPointer last = track.last;
        TouchControl control = (TouchControl) controlsById.get(last.controlId);
        if (control != null) {
            builder.recentReleases.put(control.id, new TapEvent(now, last.x, last.y, track.forwardDetected));
            boolean stick = GamepadOverlayView.isStick(control.kind);
            if (!stick && !track.fired && last.buttonMaskOverride == null
                    && !SqlTextBuilder.FrameBuilder.suppressesPress(control)
                    && now - track.startTime < MIN_PRESS_MS) {
                builder.pendingTaps.add(new PendingPress(control, track.startTime + MIN_PRESS_MS));
            }
        }
        return true;
    }
}
