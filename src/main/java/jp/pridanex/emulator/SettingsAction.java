/*
 * Carries the title, mode, settings, enabled flag and the success and failure callbacks of one
 * settings item. Each call to f forwards them unchanged to the slider along with the
 * given composer (FineTuneComponents.FineTuneSlider).
 */
package jp.pridanex.emulator;

public final class SettingsAction implements V1.e_2 {

    public final String title;
    public final V1.c_2 onSuccess;
    public final V1.a_2 onFailure;
    public final int mode;
    public final boolean enabled;
    public final Z1.d_2 settings;

    public SettingsAction(final String title,
                          final int mode,
                          final Z1.d_2 settings,
                          final boolean enabled,
                          final V1.c_2 onSuccess,
                          final V1.a_2 onFailure,
                          final int changed) {
        this.title = title;
        this.mode = mode;
        this.settings = settings;
        this.enabled = enabled;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final Object f(final Object composer, final Object ignored) {
        // The composer argument must be a D.q_2, and the second argument is never read.
        FineTuneComponents.FineTuneSlider((String) title, mode, settings, enabled, onSuccess, onFailure, (D.q_2) composer, D.b_2.s(1));
        return I1.o_2.a;
    }
}
