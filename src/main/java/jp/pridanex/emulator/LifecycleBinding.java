/*
 * The splash video's DisposableEffect: binds the PlaybackController to the lifecycle through a
 * PlaybackLifecycleObserver, so the video plays only while the lifecycle is RESUMED, and returns
 * the CleanupAction that unbinds it and releases the player when the effect leaves.
 */
package jp.pridanex.emulator;

public final class LifecycleBinding implements V1.c_2 {
    /** The kind of binding the caller asks for (2: the boot video's playback). */
    public final int kind;
    public final androidx.lifecycle.u_2 lifecycle;
    public final PlaybackController player;

    public LifecycleBinding(int kind, androidx.lifecycle.u_2 lifecycle, PlaybackController player) {
        this.kind = kind;
        this.lifecycle = lifecycle;
        this.player = player;
    }

    @Override
    public Object g(Object scope) {
        PlaybackLifecycleObserver observer = new PlaybackLifecycleObserver(player, lifecycle);
        // Adding the observer replays the events up to the current state, which starts playback
        // at once when the lifecycle is already resumed.
        lifecycle.a(observer);
        return new CleanupAction(lifecycle, observer, player, 1);
    }
}
