/*
 * Restart block of ControlSettings.SettingRow: recomposing the row calls it again with the
 * arguments it was first called with.
 */
package jp.pridanex.emulator;

/**
 * Keeps every argument of one SettingRow call in final fields, so that f can repeat that call
 * unchanged when the composer runs the row again.
 */
public final class SettingRowBlock implements V1.e_2 {
    public final SettingItem item;
    public final boolean select;
    public final String value;
    public final V1.a_2 load;
    public final V1.c_2 putItem;
    public final V1.a_2 delete;
    public final int changed;

    public SettingRowBlock(SettingItem item, boolean select, String value, V1.a_2 load, V1.c_2 putItem, V1.a_2 delete, int changed) {
        this.item = item;
        this.select = select;
        this.value = value;
        this.load = load;
        this.putItem = putItem;
        this.delete = delete;
        this.changed = changed;
    }

    @Override
    public final Object f(Object composer, Object ignored) {
        // The composer comes in as the first argument; changed is passed on with its lowest bit
        // set, through D.b_2.s.
        ControlSettings.SettingRow(item, select, value, load, putItem, delete, (D.q_2) composer, D.b_2.s(changed | 1));
        return I1.o_2.a;
    }
}
