/*
 * Passes the player's video dimensions to owner.source. Zero sizes, which MediaPlayer reports
 * while the size is unknown, are ignored.
 */
package jp.pridanex.emulator;

import android.media.MediaPlayer;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final PlaybackController owner;

    public VideoSizeListener(PlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        if (width > 0 && height > 0) owner.source.setVideoSize(width, height);
    }
}
