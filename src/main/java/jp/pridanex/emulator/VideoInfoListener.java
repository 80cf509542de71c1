/*
 * Makes the PlaybackController fully visible once MediaPlayer reports that video has started rendering.
 */
package jp.pridanex.emulator;

import android.media.MediaPlayer;

public final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final PlaybackController view;

    public VideoInfoListener(PlaybackController bootVideoView) {
        view = bootVideoView;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
        // 3 is MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START; returning false reports the event as
        // not handled here.
        if (i == 3) {
            view.setAlpha(1.0f);
        }
        return false;
    }
}
