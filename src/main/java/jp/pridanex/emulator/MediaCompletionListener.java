/*
 * Passes the player's completion to the owner's listener only once: skipped is set before
 * onComplete, so a later completion, or one after release, is ignored.
 */
package jp.pridanex.emulator;

import android.media.MediaPlayer;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PlaybackController owner;

    public MediaCompletionListener(PlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        PlaybackController pbc = this.owner;
        if (pbc.skipped || pbc.released) return;
        pbc.skipped = true;
        FlagAction me = pbc.listener;
        me.invoke();
    }
}
