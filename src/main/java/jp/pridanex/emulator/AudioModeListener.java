/*
 * Forwards each audio mode change as a boolean that is true whenever the mode is anything other
 * than MODE_NORMAL, for example MODE_IN_CALL or MODE_RINGTONE.
 */
package jp.pridanex.emulator;

import android.media.AudioManager;

public final class AudioModeListener implements AudioManager.OnModeChangedListener {
        public final java.util.function.Consumer callback;

        public AudioModeListener(java.util.function.Consumer callback) {
            this.callback = callback;
        }

        @Override
        public final void onModeChanged(int mode) {
            callback.accept(mode != AudioManager.MODE_NORMAL);
        }
    }
