/*
 * When the player is ready, marks the PlaybackController as prepared and either restores its saved
 * position or applies its playing state straight away.
 */
package jp.pridanex.emulator;

import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final PlaybackController view;
    public final MediaPlayer player;

    public VideoPreparedListener(PlaybackController bootVideoView, MediaPlayer mediaPlayer) {
        view = bootVideoView;
        player = mediaPlayer;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        PlaybackController bootVideoView = view;
        bootVideoView.prepared = true;
        if (bootVideoView.savedPosition > 0) {
            MediaPlayer mediaPlayer2 = player;
            mediaPlayer2.setOnSeekCompleteListener(new PlaybackSeekListener(bootVideoView));
            // Mode 3 is SEEK_CLOSEST, and applying the playing state is left to
            // PlaybackSeekListener after the seek. A savedPosition of 0 skips seeking entirely.
            mediaPlayer2.seekTo(bootVideoView.savedPosition, 3);
            return;
        }
        bootVideoView.setPlaybackActive(bootVideoView.playing);
    }

}
