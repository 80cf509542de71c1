/*
 * Saves a copy of the session options with one flag inverted: mode 0 toggles isEnabled, and any
 * other mode toggles isLocked.
 */
package jp.pridanex.emulator;

public final class PipSettingsRunnable2 implements Runnable {
    public final int mode;
    public final PipSettingsActivity activity;
    public final SessionOptions settings;

    public PipSettingsRunnable2(PipSettingsActivity activity, SessionOptions settings, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public final void run() {
        SessionOptions sessionOptions = this.settings;
        PipSettingsActivity pipSettingsActivity = this.activity;
        switch (this.mode) {
            case 0:
                // true ^ x is the negation of x. Every other field is copied unchanged into a new
                // SessionOptions, and the held object is not modified.
                pipSettingsActivity.saveSettings(new SessionOptions(true ^ sessionOptions.isEnabled, sessionOptions.isLocked, sessionOptions.title, sessionOptions.subtitle));
                return;
            default:
                pipSettingsActivity.saveSettings(new SessionOptions(sessionOptions.isEnabled, true ^ sessionOptions.isLocked, sessionOptions.title, sessionOptions.subtitle));
                return;
        }
    }
}
