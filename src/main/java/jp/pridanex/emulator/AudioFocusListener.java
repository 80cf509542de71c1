/*
 * Reacts to audio focus changes for the emulator activity, updating its audio state and telling it
 * about interruptions.
 */
package jp.pridanex.emulator;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final EmulatorActivity activity;

    public AudioFocusListener(EmulatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        EmulatorActivity activity = this.activity;
        // Changes are ignored once audioState.ready is set or the activity is exiting.
        if (activity.audioState.ready || activity.exiting) {
            return;
        }
        // busy is true only for AUDIOFOCUS_GAIN, and any other change sets it false.
        // updateAudioState runs after every handled change, whether or not it was an interruption.
        activity.audioState.busy = focusChange == AudioManager.AUDIOFOCUS_GAIN;
        activity.audioInterrupted = activity.audioState.shouldShow();
        if (activity.audioInterrupted) {
            activity.onAudioInterrupted();
        }
        activity.updateAudioState();
    }
}
