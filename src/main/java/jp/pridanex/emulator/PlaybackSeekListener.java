/*
 * When a seek finishes, applies the player's current playing flag again through setPlaybackActive,
 * so playback resumes or stays paused as it was.
 */
package jp.pridanex.emulator;

import android.media.MediaPlayer;

public final class PlaybackSeekListener implements MediaPlayer.OnSeekCompleteListener {
    public final PlaybackController player;

    public PlaybackSeekListener(PlaybackController player) {
        this.player = player;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        player.setPlaybackActive(this.player.playing);
    }
}
