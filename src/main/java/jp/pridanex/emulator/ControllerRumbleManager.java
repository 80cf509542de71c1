/*
 * Tracks rumble output for up to four controller slots, plus a primary device vibration and an
 * optional SDL rumble. stopAll silences every output and zeroes the cached levels and strength.
 * reset does the same, then rebuilds the preferences and drops the SDL rumble and the active
 * slots. close stops everything and marks the manager closed.
 */
package jp.pridanex.emulator;

import android.media.AudioAttributes;

import ListUtils.IntArrays;

import java.util.HashSet;

public final class ControllerRumbleManager implements AutoCloseable {
    public static final AudioAttributes VIBRATION_ATTRIBUTES = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
    /**
     * Both arrays hold one entry per slot, indices 0 to 3; slotIds start at -2, and stopAll resets
     * lastLevels to 0.
     */
    public final int[] slotIds = new int[4], lastLevels = new int[4];
    public final VibrationController[] slotVibrators = new VibrationController[4];
    public final TvAwareActivity host;
    public ControlsSettings feedback;
    public final VibrationController primaryEffect;
    public SdlRumble sdlRumble;
    public final HashSet activeSlots;
    public float strength;
    public boolean closed;
    public long nextSdlRetryAt;

    public ControllerRumbleManager(TvAwareActivity host) {
        this.activeSlots = new HashSet();
        this.host = host;
        this.feedback = new ControlsSettings(host, false);
        this.primaryEffect = new VibrationController(EmulatorUtils.getVibrators(host));
        for (int i = 0; i < 4; i++)
            slotIds[i] = -2;
    }

    public final void reset() {
        stopAll();
        feedback = new ControlsSettings(host, false);
        if (sdlRumble != null)
            sdlRumble.close();
        // Cleared after closing so that a later stopAll or close does not touch the closed
        // instance.
        sdlRumble = null;
        activeSlots.clear();
        nextSdlRetryAt = 0;
    }

    public final void stopAll() {
        for (VibrationController vibrator : slotVibrators) {
            if (vibrator != null)
                vibrator.cancelAll();
        }
        if (sdlRumble != null)
            sdlRumble.stop();
        IntArrays.fill(lastLevels, 0);
        primaryEffect.cancelAll();
        strength = 0f;
    }

    @Override
    public final void close() {
        stopAll();
        if (sdlRumble != null)
            sdlRumble.close();
        sdlRumble = null;
        closed = true;
    }

}
