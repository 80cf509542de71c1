/*
 * Forwards lifecycle callbacks to the playback controller so that playback is active only while
 * the observed lifecycle's state is at or above RESUMED.
 */
package jp.pridanex.emulator;

public final class PlaybackLifecycleObserver implements androidx.lifecycle.q_2 {
    public final PlaybackController emulator;
    public final androidx.lifecycle.u_2 lifecycleOwner;

    public PlaybackLifecycleObserver(PlaybackController playbackController, androidx.lifecycle.u_2 lifecycle) {
        this.emulator = playbackController;
        this.lifecycleOwner = lifecycle;
    }

    @Override
    public final void f(androidx.lifecycle.s_2 source, androidx.lifecycle.m_2 event) {
        androidx.lifecycle.u_2 lifecycle = this.lifecycleOwner;
        // The event argument is ignored and the current state is re-read on every callback, so any
        // event drops playback once the state falls below RESUMED.
        this.emulator.setPlaybackActive(lifecycle.c.compareTo(androidx.lifecycle.n_2.RESUMED) >= 0);
    }
}
