/*
 * Keeps a rumble going on one device by re-posting itself to the owner's handler every 80 ms until
 * a deadline. It stops quietly once the owner is closed or activeCount no longer matches
 * expectedState. At the deadline it stops all vibration and reports COMPLETED; if a rumble call
 * returns -1 it stops and reports UNAVAILABLE instead.
 */
package jp.pridanex.emulator;

import android.os.SystemClock;

public final class RumblePollTask implements Runnable {
    public final RumbleController owner;
    /**
     * Compared with activeCount on every run and also passed to rumble, so a change in activeCount
     * ends this chain.
     */
    public final int expectedState;
    /**
     * Compared with SystemClock.uptimeMillis, so it must be on the same clock.
     */
    public final long deadline;
    public final int device;

    public RumblePollTask(final RumbleController owner, final int expectedState, final long deadline, final int device) {
        this.owner = owner;
        this.expectedState = expectedState;
        this.deadline = deadline;
        this.device = device;
    }

    @Override
    public final void run() {
        if (owner.closed || owner.activeCount != expectedState) return;
        if (SystemClock.uptimeMillis() >= deadline) {
            owner.stopAllVibration();
            if (owner.stateListener != null) owner.stateListener.g(JobState.COMPLETED);
            return;
        }
        if (owner.sdlRumble != null && owner.sdlRumble.rumble(expectedState, device, 100) == -1) {
            owner.stopAllVibration();
            if (owner.stateListener != null) owner.stateListener.g(JobState.UNAVAILABLE);
            return;
        }
        owner.handler.postDelayed(this, 80L);
    }
}
