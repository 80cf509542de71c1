/*
 * Turns a MediaPlayer error during the boot video into skipOnError on its PlaybackController, so
 * the video is hidden and the splash goes on without it.
 */
package jp.pridanex.emulator;

import android.media.MediaPlayer;

import java.io.IOException;

public final class BootVideoErrorListener implements MediaPlayer.OnErrorListener {
    public final PlaybackController owner;

    public BootVideoErrorListener(PlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        owner.skipOnError(new IOException("Boot video error " + what + "/" + extra));
        // Handled: the completion listener must not run after an error.
        return true;
    }
}
