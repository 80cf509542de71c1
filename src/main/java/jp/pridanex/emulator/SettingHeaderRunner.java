/*
 * Restart block of ControlSettings.SettingHeader: recomposing the header calls it again with the
 * arguments it was first called with.
 */
package jp.pridanex.emulator;

public final class SettingHeaderRunner implements V1.e_2 {
    public final String text;
    public final boolean select;
    public final V1.a_2 load;
    public final int changed;

    public SettingHeaderRunner(String text, boolean select, V1.a_2 load, int changed) {
        this.text = text;
        this.select = select;
        this.load = load;
        this.changed = changed;
    }

    @Override
    public final Object f(Object composer, Object ignored) {
        ControlSettings.SettingHeader(text, select, load, (D.q_2) composer, D.b_2.s(changed | 1));
        return I1.o_2.a;
    }
}
