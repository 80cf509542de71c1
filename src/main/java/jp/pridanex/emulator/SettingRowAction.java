/*
 * Tap on a touch control property row (ControlSettings.SettingRow): the row is selected through
 * load, then activated through putItem with a step of 1 (a toggle flips, a choice or number moves
 * on, a text row opens its editor). delete restores the row's value and is kept with the row's
 * other actions.
 */
package jp.pridanex.emulator;

public final class SettingRowAction implements V1.a_2 {
    public final V1.a_2 load;
    public final SettingItem item;
    public final V1.a_2 delete;
    public final V1.c_2 putItem;

    public SettingRowAction(V1.a_2 load, SettingItem item, V1.a_2 delete, V1.c_2 putItem) {
        this.load = load;
        this.item = item;
        this.delete = delete;
        this.putItem = putItem;
    }

    @Override
    public final Object a() {
        load.a();
        putItem.g(Integer.valueOf(1));
        return I1.o_2.a;
    }
}
