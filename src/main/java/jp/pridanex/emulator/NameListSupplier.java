/*
 * Supplies a list of names whose origin kind chooses: the setting keys of a GameSettingsActivity,
 * a LauncherActivity's names, a GameLibraryView's game names, or a SettingsNavigator's setting
 * keys.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Supplier;

public final class NameListSupplier implements Supplier {
    public final int kind;
    public final Object source;

    public NameListSupplier(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        Object obj = this.source;
        // source must be the type that kind expects; any kind other than 0, 1 or 2 takes the
        // SettingsNavigator branch, and a mismatched owner throws ClassCastException.
        switch (this.kind) {
            case 0:
                LinkedHashMap linkedHashMap = GameSettingsActivity.TITLE_RES_IDS;
                GameSettingsActivity activity = (GameSettingsActivity) obj;
                ArrayList arrayList = new ArrayList();
                // Only the first element of each row is taken, so every row needs at least one
                // element.
                for (String[] setting : activity.allSettings) {
                    arrayList.add(setting[0]);
                }
                return arrayList;
            case 1:
                // Returns the activity's own names field rather than building a new list, unlike
                // the other branches.
                return ((LauncherActivity) obj).names;
            case 2:
                GameLibraryView libraryView = (GameLibraryView) obj;
                ArrayList arrayList2 = new ArrayList();
                for (GameEntry gameEntry : (java.util.List<GameEntry>) libraryView.games) {
                    arrayList2.add(gameEntry.name);
                }
                return arrayList2;
            default:
                SettingsNavigator navigator = (SettingsNavigator) obj;
                // Presized to the row count, since exactly one name is added per row.
                ArrayList arrayList3 = new ArrayList(navigator.settingEntries.length);
                for (String[] settings : navigator.settingEntries) {
                    arrayList3.add(settings[0]);
                }
                return arrayList3;
        }
    }
}
