/*
 * Writes a favorites list into settings storage for the activity's current title by passing
 * SettingsStorage.update a ProfileImporter built from titleId, the profile name and the list.
 */
package jp.pridanex.emulator;

import java.io.IOException;
import java.util.ArrayList;

public final class FavoritesExporter implements LoadCallback {

    public final int mode;
    public final QuickFavoritesActivity activity;
    public final ArrayList favorites;
    public final String profileName;

    public FavoritesExporter(QuickFavoritesActivity activity, ArrayList favorites, String profileName, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.favorites = favorites;
        this.profileName = profileName;
    }

    public @Override void apply(SettingsStorage s) throws IOException {
        // Both branches do the same thing; titleId is read when apply runs, not when the exporter
        // is constructed.
        switch (mode) {
            default:
                int id = activity.titleId;
                ArrayList arrayList = favorites;
                s.update(new ProfileImporter(id, profileName, arrayList));
                return;
            case 1:
                int id2 = activity.titleId;
                ArrayList arrayList2 = favorites;
                s.update(new ProfileImporter(id2, profileName, arrayList2));
                return;
        }
    }
}
