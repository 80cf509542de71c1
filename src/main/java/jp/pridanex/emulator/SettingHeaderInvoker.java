/*
 * Holds a header's name, enabled state and callback, and when f is called passes them with the
 * session object to ControlSettings.SettingHeader.
 */
package jp.pridanex.emulator;

public final class SettingHeaderInvoker implements V1.e_2 {
    public final String name;
    public final boolean enabled;
    public final V1.a_2 callback;

    public SettingHeaderInvoker(String name, boolean enabled, V1.a_2 callback, int flags) {
        this.name = name;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public Object f(Object session, Object scroll) {
        // Both arguments are cast without checks: the first must be a D.q_2, and the second must
        // be a non-null Integer whose value is discarded.
        D.q_2 dialog = (D.q_2)session;
        ((Integer)scroll).intValue();
        int dialogArg = D.b_2.s(1);
        ControlSettings.SettingHeader(this.name, this.enabled, this.callback, dialog, dialogArg);
        return I1.o_2.a;
    }
}
