/*
 * Plays the bundled boot video on this TextureView once its surface exists.
 * onSurfaceTextureAvailable wraps the texture in a Surface, builds a MediaPlayer with media audio
 * attributes and listeners, points it at a raw resource and prepares it asynchronously. The view
 * starts fully transparent, and every failure goes through skipOnError, which hides the view,
 * releases the player and surface and calls the listener at most once. setPlaybackActive starts or
 * pauses only a prepared player. Destroying the surface saves the position and then releases
 * everything.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

public final class PlaybackController extends TextureView
        implements TextureView.SurfaceTextureListener {

    /**
     * Non-null only from onSurfaceTextureAvailable until the next releasePlayer.
     */
    public MediaPlayer player;

    public Surface surface;

    public final FlagAction listener;

    public final RatioListener source;

    public boolean prepared;

    public boolean playing;

    public boolean released;

    /**
     * Once set, no new player is built and skipOnError no longer calls the listener.
     */
    public boolean skipped;

    /**
     * Last playback position in milliseconds, kept while the surface is destroyed.
     */
    public int savedPosition;

    public PlaybackController(Context context, RatioListener source,
            FlagAction listener) {
        super(context);
        this.source = source;
        this.listener = listener;

        setOpaque(false);
        setAlpha(0f);
        setSurfaceTextureListener(this);
    }

    public final void skipOnError(Exception e) {
        Log.w("X360Splash", "Skipping unavailable boot video", e);
        setAlpha(0f);
        releasePlayer();
        // The listener is not called once the view is released or has already skipped, so it fires
        // at most once.
        if (released || skipped) {
            return;
        }
        skipped = true;
        this.listener.invoke();
    }

    public final void releasePlayer() {
        var player = this.player;
        // Each resource is released and then nulled, so a second call finds nothing to release;
        // clearing prepared keeps later setPlaybackActive calls inert.
        if (player != null) {
            player.release();
        }
        this.player = null;
        prepared = false;

        var surface = this.surface;
        if (surface != null) {
            surface.release();
        }
        this.surface = null;
    }

    public final void setPlaybackActive(boolean active) {
        // playing is updated before the readiness check, so the requested state is recorded even
        // when nothing can be started yet.
        playing = active;
        var player = this.player;
        if (player == null || !prepared || skipped) {
            return;
        }
        try {
            if (active) {
                player.start();
            } else if (player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            skipOnError(e);
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        // No player is built after a release or a skip, even if a surface becomes available again.
        if (released || skipped) {
            return;
        }
        var surface = new Surface(surfaceTexture);
        this.surface = surface;
        try {
            var player = new MediaPlayer();
            this.player = player;
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            player.setSurface(surface);
            player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            player.setOnInfoListener(new VideoInfoListener(this));
            player.setOnPreparedListener(new VideoPreparedListener(this, player));
            player.setOnCompletionListener(new MediaCompletionListener(this));
            player.setOnErrorListener(new BootVideoErrorListener(this));
            AssetFileDescriptor fd = getContext().getResources().openRawResourceFd(R.raw.x360);
            // try-with-resources closes the descriptor right after setDataSource, before
            // preparation starts.
            try (fd) {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            player.prepareAsync();
        } catch (Exception e) {
            skipOnError(e);
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The position is read only from a prepared player; if the player is null or fails,
        // savedPosition stays as it was.
        if (this.prepared) {
            int position;
            try {
                var player = this.player;
                position = player != null ? player.getCurrentPosition() : savedPosition;
            } catch (Throwable e) {
                // Keep the last known position if the player cannot report one.
                position = savedPosition;
            }
            savedPosition = position;
        }
        setAlpha(0f);
        releasePlayer();
        // Returning true lets the TextureView release the SurfaceTexture itself, since the player
        // and surface are gone.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

}
